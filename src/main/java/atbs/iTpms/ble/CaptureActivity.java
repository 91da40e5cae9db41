package atbs.iTpms.ble;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import atbs.iTpms.camera.CameraManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a QR code with the camera and returns its text as RESULT_OK with the extra QR_CODE.
 * Back or cancel returns no result. Frames are decoded one at a time on the handler; a frame
 * without a code asks for the next one.
 */
public class CaptureActivity extends Activity implements IDecoderActivity, SurfaceHolder.Callback {

  private static final String TAG = "CaptureActivity";
  /** The same extra key that LearnQRCodeActivity reads the scanned text from. */
  public static final String QR_CODE = LearnQRCodeActivity.QR_CODE;

  private CameraManager cameraManager;
  private ViewfinderView viewfinderView;
  private final QRCodeReader reader = new QRCodeReader();

  // R.id.decode carries a preview frame: bytes in obj, width and height in arg1 and arg2.
  private final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == R.id.decode) decode((byte[]) msg.obj, msg.arg1, msg.arg2);
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.capture);
    viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
    cameraManager = new CameraManager();
    // The camera opens once the preview surface exists.
    ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
  }

  public void surfaceCreated(SurfaceHolder holder) {
    try {
      cameraManager.openDriver(holder);
    } catch (IOException e) {
      Log.e(TAG, "camera preview", e);
      finish();
      return;
    }
    cameraManager.startPreview();
    cameraManager.requestPreviewFrame(handler, R.id.decode);
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
    handler.removeMessages(R.id.decode);
    cameraManager.stopPreview();
    cameraManager.closeDriver();
  }

  /**
   * Decodes the luminance plane of an NV21 frame, which is its first width x height bytes.
   */
  private void decode(byte[] data, int width, int height) {
    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    Result result;
    try {
      result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
    } catch (ReaderException e) {
      cameraManager.requestPreviewFrame(handler, R.id.decode);
      return;
    } finally {
      reader.reset();
    }
    Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
        source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
    handleDecode(result, barcode);
  }

  public void handleDecode(Result rawResult, Bitmap barcode) {
    Intent data = new Intent();
    data.putExtra(QR_CODE, rawResult.getText());
    setResult(RESULT_OK, data);
    finish();
  }

  public ViewfinderView getViewfinder() {
    return viewfinderView;
  }

  public CameraManager getCameraManager() {
    return cameraManager;
  }

  public Handler getHandler() {
    return handler;
  }
}
