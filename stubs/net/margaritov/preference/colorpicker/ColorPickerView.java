// Stand-in for ColorPickerView of margaritov's colour picker preference library, which no registry
// serves: a square of saturation (left to right) and value (top to bottom) beside a hue bar; a touch
// picks the colour under the finger and reports it to the listener. b(color) places the markers on a
// colour without reporting it, as the library's setColor does.
package net.margaritov.preference.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    /** Told the colour picked by each touch. */
    public interface OnColorChangedListener {
        void onColorSelected(int color);
    }

    private final float density = getResources().getDisplayMetrics().density;
    private final float hueWidth = 24 * density;
    private final float gap = 8 * density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF square = new RectF();
    private final RectF hueBar = new RectF();
    private final float[] hsv = {0f, 1f, 1f};
    private OnColorChangedListener listener;
    // Which part the current touch started on: 0 none, 1 the square, 2 the hue bar.
    private int tracking;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marker.setStyle(Paint.Style.STROKE);
        marker.setStrokeWidth(2 * density);
        marker.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /** The colour now picked, opaque. */
    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    /** Shows the given colour without telling the listener. */
    public void b(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (240 * density);
        }
        // The square is as high as it is wide.
        int height = (int) (width - hueWidth - gap);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, Math.max(height, 0));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        square.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight() - hueWidth - gap, h - getPaddingBottom());
        hueBar.set(square.right + gap, square.top, w - getPaddingRight(), square.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pure = Color.HSVToColor(new float[] {hsv[0], 1f, 1f});
        Shader value = new LinearGradient(square.left, square.top, square.left, square.bottom,
                Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader saturation = new LinearGradient(square.left, square.top, square.right, square.top,
                Color.WHITE, pure, Shader.TileMode.CLAMP);
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(square, paint);

        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[] {360f - i * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(hueBar.left, hueBar.top, hueBar.left, hueBar.bottom,
                hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueBar, paint);
        paint.setShader(null);

        float x = square.left + hsv[1] * square.width();
        float y = square.top + (1f - hsv[2]) * square.height();
        canvas.drawCircle(x, y, 6 * density, marker);
        float hy = hueBar.top + (1f - hsv[0] / 360f) * hueBar.height();
        canvas.drawRect(hueBar.left, hy - 2 * density, hueBar.right, hy + 2 * density, marker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            tracking = square.contains(x, y) ? 1 : hueBar.contains(x, y) ? 2 : 0;
        }
        if (tracking == 0) {
            return false;
        }
        if (tracking == 1) {
            hsv[1] = clamp((x - square.left) / square.width());
            hsv[2] = 1f - clamp((y - square.top) / square.height());
        } else {
            hsv[0] = 360f * (1f - clamp((y - hueBar.top) / hueBar.height()));
        }
        invalidate();
        if (listener != null) {
            listener.onColorSelected(getColor());
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            tracking = 0;
        }
        return true;
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
