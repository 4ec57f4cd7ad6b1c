// Stand-in for PullToRefreshLayout of the ActionBar-PullToRefresh library (ActionBarSherlock extra),
// which no registry serves: a FrameLayout whose attacher (field b) watches its refreshable children;
// a downward pull on one that cannot scroll further up starts a refresh, and a() ends it.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {
    /** The attacher: the refresh state and the refreshable views. */
    public Ia.b_2 b;
    private final float threshold;
    private final int touchSlop;
    private float downY;
    private View pulled;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = 64 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullToRefreshAttacher(Ia.b_2 attacher) {
        b = attacher;
    }

    /** Ends a running refresh (setRefreshComplete). */
    public void a() {
        if (b != null) {
            b.g(false, false);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new Ja.f_2(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** The refreshable child under y that is at its top, or null. */
    private View refreshableAtTop(float x, float y) {
        if (b == null) {
            return null;
        }
        for (View v : b.l.keySet()) {
            if (v != null && v.isShown() && y >= v.getTop() && y <= v.getBottom()
                    && x >= v.getLeft() && x <= v.getRight() && !v.canScrollVertically(-1)) {
                return v;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (b == null || b.b() || b.i) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulled = refreshableAtTop(ev.getX(), ev.getY());
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulled != null && ev.getY() - downY > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pulled == null || b == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (ev.getY() - downY > threshold && !b.i) {
                b.g(true, true);
            }
            pulled = null;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            pulled = null;
        }
        return true;
    }
}
