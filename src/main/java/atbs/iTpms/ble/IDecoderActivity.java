package atbs.iTpms.ble;

import android.graphics.Bitmap;
import android.os.Handler;

import atbs.iTpms.camera.CameraManager;

import com.google.zxing.Result;

/**
 * An interface to a decoder activity that receives decoded barcode images.
 */
public interface IDecoderActivity {

  public ViewfinderView getViewfinder();
  public CameraManager getCameraManager();
  public Handler getHandler();
  /**
   * Receives each decoded result together with the image of the barcode it came from.
   */
  public void handleDecode(Result rawResult, Bitmap barcode);
  
}
