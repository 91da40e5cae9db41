package atbs.iTpms.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens and releases the camera, runs its preview on a surface and hands one preview frame at a
 * time to a handler.
 */
public final class CameraManager {

  private Camera camera;

  public void openDriver(SurfaceHolder holder) throws IOException {
    camera = Camera.open();
    camera.setPreviewDisplay(holder);
  }

  public void closeDriver() {
    camera.release();
    camera = null;
  }

  public void startPreview() {
    camera.startPreview();
  }

  public void stopPreview() {
    camera.stopPreview();
  }

  /**
   * The next preview frame goes to handler as message what, with the frame's bytes in obj and
   * its width and height in arg1 and arg2.
   */
  public void requestPreviewFrame(final Handler handler, final int what) {
    camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
      public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
      }
    });
  }
}
