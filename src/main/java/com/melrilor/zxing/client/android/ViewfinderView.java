/*
 * Draws the barcode-scanner overlay above the camera preview. The area outside the framing
 * rectangle from CameraManager is darkened. Inside it, the view shows either a frozen result
 * bitmap or a pulsing laser line with dots for candidate points. The candidate points come in
 * through addPossibleResultPoint, which may run on another thread. Each onDraw swaps in a new
 * empty list, so that frame's points become the last points, which are drawn fainter on the next
 * frame. While scanning, the view schedules a redraw of the frame area every 80 ms.
 */
package com.melrilor.zxing.client.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.melrilor.R;
import com.melrilor.zxing.ResultPoint;
import com.melrilor.zxing.client.android.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

public final class ViewfinderView extends View {

    /**
     * The laser alpha steps through these eight values once per frame, so at 80 ms per redraw one
     * rise-and-fall pulse takes about 640 ms.
     */
    private static final int[] LASER_ALPHAS = { 0, 64, 128, 192, 255, 192, 128, 64 };
    private CameraManager cameraManager;
    private final Paint paint;
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultColor;
    private final int laserColor;
    private final int pointColor;
    private int laserAlphaIndex;
    /**
     * Filled by addPossibleResultPoint and replaced by a new list each time onDraw draws a
     * non-empty set.
     */
    private List<ResultPoint> possiblePoints;
    /**
     * The points drawn in the previous frame; they are shown smaller and dimmer, and become null
     * after a frame with no new points.
     */
    private List<ResultPoint> lastPossiblePoints;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        laserColor = resources.getColor(R.color.viewfinder_laser);
        pointColor = resources.getColor(R.color.possible_result_points);
        laserAlphaIndex = 0;
        possiblePoints = new ArrayList<ResultPoint>(5);
        lastPossiblePoints = null;
    }

    public final void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Nothing is drawn until a camera manager is set and reports a framing rectangle.
        if (cameraManager != null) {
            Rect frame = cameraManager.getFramingRect();
            if (frame != null) {
                int width = canvas.getWidth();
                int height = canvas.getHeight();

                // Draw the exterior (i.e. outside the framing rect) darkened
                paint.setColor(resultBitmap != null ? resultColor : maskColor);
                // Four bands surround the frame. The side and bottom bands start one pixel past
                // frame.right and frame.bottom, so the frame area itself stays uncovered.
                canvas.drawRect(0, 0, width, frame.top, paint);
                canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
                canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
                canvas.drawRect(0, frame.bottom + 1, width, height, paint);

                if (resultBitmap != null) {
                    // Draw the result bitmap over the scanning rectangle
                    paint.setAlpha(160);
                    // A null source rect makes the whole bitmap scale into the frame, drawn at
                    // alpha 160 over the mask.
                    canvas.drawBitmap(resultBitmap, null, frame, paint);
                } else {

                    // Draw a "laser scanner" line through the middle to show
                    // decoding is active
                    paint.setColor(laserColor);
                    paint.setAlpha(LASER_ALPHAS[laserAlphaIndex]);
                    // The index wraps with modulo, for example from 7 back to 0.
                    laserAlphaIndex = (laserAlphaIndex + 1) % LASER_ALPHAS.length;
                    // For a frame with top 100 and height 300, middle is 250 and the line covers
                    // rows 249 to 251.
                    int middle = frame.height() / 2 + frame.top;
                    canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);
                    Rect previewFrame = cameraManager.getFramingRectInPreview();
                    // Maps point coordinates from preview space to view space. For example, a 600
                    // px frame over a 300 px preview gives 2.0, so x 50 is drawn at frameLeft plus
                    // 100.
                    float scaleX = (float) frame.width() / previewFrame.width();
                    float scaleY = (float) frame.height() / previewFrame.height();

                    List<ResultPoint> currentPossible = possiblePoints;
                    List<ResultPoint> currentLast = lastPossiblePoints;
                    int frameLeft = frame.left;
                    int frameTop = frame.top;
                    // Swapping in a new list lets the adder write to a fresh list while the old
                    // one is drawn.
                    if (currentPossible.isEmpty()) {
                        lastPossiblePoints = null;
                    } else {
                        possiblePoints = new ArrayList<ResultPoint>(5);
                        lastPossiblePoints = currentPossible;
                        paint.setAlpha(160);
                        paint.setColor(pointColor);
                        // Locks the old list, because an adder that read the field before the swap
                        // may still be adding to it.
                        synchronized (currentPossible) {
                            for (ResultPoint point : currentPossible) {

                                canvas.drawCircle(frameLeft + (int) (point.x * scaleX), frameTop + (int) (point.y * scaleY), 6.0f, paint);

                            }
                        }
                    }

                    // Last frame's points get half the alpha and half the radius of the current
                    // ones.
                    if (currentLast != null) {
                        paint.setAlpha(80);
                        paint.setColor(pointColor);
                        synchronized (currentLast) {
                            float radius = 3.0f;
                            for (ResultPoint point : currentLast) {

                                canvas.drawCircle(frameLeft + (int) (point.x * scaleX), frameTop + (int) (point.y * scaleY), radius, paint);

                            }
                        }
                    }

                    // Request another update at the animation interval, but
                    // only repaint the area around the framing rect,
                    // not the entire viewfinder mask.
                    postInvalidateDelayed(80L, frame.left - 6, frame.top - 6, frame.right + 6, frame.bottom + 6);

                }
            }
        }
    }

    /**
     * The field is nulled before recycle, so the view never keeps a reference to a recycled
     * bitmap. The redraw then brings back the scanning display.
     */
    public final void clearResultBitmap() {
        Bitmap tempResultBitmap = resultBitmap;
        resultBitmap = null;
        if (tempResultBitmap != null) {
            tempResultBitmap.recycle();
        }
        invalidate();
    }

    /**
     * Any earlier bitmap is replaced without being recycled.
     */
    public final void setResultBitmap(Bitmap resultBitmap) {
        this.resultBitmap = resultBitmap;
        invalidate();
    }

    /**
     * Locks the list that was current when the field was read, the same lock onDraw takes while
     * drawing it.
     */
    public final void addPossibleResultPoint(ResultPoint point) {
        List<ResultPoint> points = possiblePoints;
        synchronized (points) {
            points.add(point);
            int size = points.size();
            // Once the list grows past 20, the oldest entries are removed down to the newest 10.
            // For example, at size 21 the first 11 are dropped.
            if (size > 20) {
                
                points.subList(0, size - 10).clear();
                
            }
        }
    }
}
