// Stand-in for SwipyRefreshLayout of the omadahealth SwipyRefreshLayout library, which no registry
// serves: a pull-to-refresh container over one scrolling child that may be pulled from its top or
// its bottom edge (the direction it allows), shows a spinner on that edge while refreshing and calls
// its listener with the direction pulled. Java, as the library is, so that Kotlin callers may use
// both `direction` and `setDirection(...)`.
package com.omadahealth.github.swipyrefreshlayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipyRefreshLayout extends FrameLayout {

    /** Told when a pull past the threshold is let go; gets the edge that was pulled. */
    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.TOP;
    private OnRefreshListener listener;
    private boolean refreshing;
    private final int touchSlop;
    // How far (px) a finger must travel beyond the edge for a pull to refresh.
    private final float threshold;
    private float downY;
    private SwipyRefreshLayoutDirection pulling;
    private final ProgressBar spinner;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        threshold = 64 * density;
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(View.GONE);
        int size = (int) (40 * density);
        addView(spinner, new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** The edges that may be pulled; a pull from another edge is ignored. */
    public SwipyRefreshLayoutDirection getDirection() {
        return direction;
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        this.direction = direction;
        placeSpinner(direction == SwipyRefreshLayoutDirection.BOTTOM ? Gravity.BOTTOM : Gravity.TOP);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows or hides the spinner; unlike a pull, does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        if (refreshing) {
            spinner.bringToFront();
        }
    }

    private void placeSpinner(int edge) {
        ((LayoutParams) spinner.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | edge;
        spinner.requestLayout();
    }

    /** The scrolling content: the first child that is not the spinner. */
    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != spinner) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean allows(SwipyRefreshLayoutDirection edge) {
        return direction == SwipyRefreshLayoutDirection.BOTH || direction == edge;
    }

    /** The edge a move of dy (px, positive downwards) pulls, when the content can scroll no further that way. */
    private SwipyRefreshLayoutDirection edgeFor(float dy) {
        View child = target();
        if (child == null) {
            return null;
        }
        if (dy > touchSlop && allows(SwipyRefreshLayoutDirection.TOP) && !child.canScrollVertically(-1)) {
            return SwipyRefreshLayoutDirection.TOP;
        }
        if (dy < -touchSlop && allows(SwipyRefreshLayoutDirection.BOTTOM) && !child.canScrollVertically(1)) {
            return SwipyRefreshLayoutDirection.BOTTOM;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                pulling = edgeFor(ev.getY() - downY);
                break;
            default:
                pulling = null;
        }
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        SwipyRefreshLayoutDirection edge = pulling;
        if (edge == null) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            boolean far = edge == SwipyRefreshLayoutDirection.TOP ? dy > threshold : -dy > threshold;
            pulling = null;
            if (far) {
                placeSpinner(edge == SwipyRefreshLayoutDirection.TOP ? Gravity.TOP : Gravity.BOTTOM);
                setRefreshing(true);
                if (listener != null) {
                    listener.onRefresh(edge);
                }
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            pulling = null;
        }
        return true;
    }
}
