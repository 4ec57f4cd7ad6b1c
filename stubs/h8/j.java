// Stand-in for the zoomable image view of the TouchImageView library (here under its generated name
// h8.j), which no registry serves: the picture is fitted to the view; two fingers zoom it between 1x
// and 4x, one finger drags it while zoomed, a double tap toggles 1x and 2.5x. currentZoom and
// setZoom as the library has them; the double-tap listener sees the taps first, the touch listener
// is told after each zoom or drag.
package h8;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import zoom.ZoomCheckable;

public class j extends AppCompatImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    /** The zoom over the fitted picture: 1 shows it whole. */
    public float currentZoom = 1f;
    private float panX;
    private float panY;
    private GestureDetector.OnDoubleTapListener doubleTapListener;
    private ZoomCheckable touchListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public j(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAround(currentZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return doubleTapListener != null ? doubleTapListener.onSingleTapConfirmed(e) : performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null && doubleTapListener.onDoubleTap(e)) {
                    return true;
                }
                zoomAround(currentZoom == MIN_ZOOM ? DOUBLE_TAP_ZOOM : MIN_ZOOM, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onDoubleTapEvent(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (currentZoom == MIN_ZOOM) {
                    return false;
                }
                panX -= dx;
                panY -= dy;
                applyMatrix();
                return true;
            }
        });
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    /** Zooms around the view's centre. */
    public void setZoom(float zoom) {
        zoomAround(zoom, getWidth() / 2f, getHeight() / 2f);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    public void setOnTouchImageViewListener(ZoomCheckable listener) {
        touchListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        currentZoom = MIN_ZOOM;
        panX = 0f;
        panY = 0f;
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // While zoomed the parent (a pager) must not take the drag.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(currentZoom != MIN_ZOOM);
        }
        return true;
    }

    private void zoomAround(float zoom, float focusX, float focusY) {
        float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        float factor = newZoom / currentZoom;
        // The point under the focus stays where it is.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        panX = (panX - (focusX - cx)) * factor + (focusX - cx);
        panY = (panY - (focusY - cy)) * factor + (focusY - cy);
        currentZoom = newZoom;
        applyMatrix();
    }

    /** Fits the drawable, then scales by currentZoom and moves it by the pan, kept inside the picture. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        if (drawable == null || vw == 0 || vh == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        float scale = Math.min(vw / dw, vh / dh) * currentZoom;
        float sw = dw * scale;
        float sh = dh * scale;
        float maxX = Math.max(0f, (sw - vw) / 2f);
        float maxY = Math.max(0f, (sh - vh) / 2f);
        panX = Math.max(-maxX, Math.min(maxX, panX));
        panY = Math.max(-maxY, Math.min(maxY, panY));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((vw - sw) / 2f + panX, (vh - sh) / 2f + panY);
        setImageMatrix(matrix);
        if (touchListener != null) {
            touchListener.loadFullPicture();
        }
    }
}
