/*
 * Recomputes the square from the view's current size on every draw, paints the mask as four
 * non-overlapping bands around it, then strokes the frame. One Paint is reused, with its style and
 * colour reset before each use.
 */
package atbs.iTpms.ble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lies over the camera preview and marks the scan area: a centred square framed in
 * viewfinder_frame, with the rest shaded in viewfinder_mask.
 */
public final class ViewfinderView extends View {

  private final Paint paint = new Paint();

  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onDraw(Canvas canvas) {
    int width = getWidth(), height = getHeight();
    // For a 1080 x 1920 view the side is 720, left is 180 and top is 600. Integer division can
    // leave the square one pixel off centre.
    int side = Math.min(width, height) * 2 / 3;
    int left = (width - side) / 2, top = (height - side) / 2;
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(getResources().getColor(R.color.viewfinder_mask));
    // The bands are the full-width top, the strip left of the square, the strip right of it and
    // the full-width bottom, so the square itself stays unshaded.
    canvas.drawRect(0, 0, width, top, paint);
    canvas.drawRect(0, top, left, top + side, paint);
    canvas.drawRect(left + side, top, width, top + side, paint);
    canvas.drawRect(0, top + side, width, height, paint);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(4);
    paint.setColor(getResources().getColor(R.color.viewfinder_frame));
    canvas.drawRect(left, top, left + side, top + side, paint);
  }
}
