// Stand-in for PullToRefreshAttacher of the ActionBar-PullToRefresh library (generated name Ia.b_2):
// holds whether a refresh runs (i), the views that may be pulled (l) and the listener (c), which is
// told when a pull starts a refresh if it is an OnRefreshListener.
package Ia;

import android.app.Activity;
import android.view.View;

import java.util.WeakHashMap;

public class b_2 {
    /** Told the view pulled when a pull starts a refresh. */
    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    public Object c;
    public boolean i;
    public final WeakHashMap<View, Object> l = new WeakHashMap<>();
    private final Activity activity;
    private final C9.b_2 options;

    public b_2(Activity activity, C9.b_2 options) {
        this.activity = activity;
        this.options = options;
    }

    /** Whether the activity is gone, so nothing more is attached (isDestroyed). */
    public boolean b() {
        return activity == null || activity.isFinishing();
    }

    /** Sets the refresh state; a refresh started by a touch tells the listener (setRefreshingInt). */
    public void g(boolean refreshing, boolean fromTouch) {
        if (i == refreshing) {
            return;
        }
        i = refreshing;
        if (refreshing && fromTouch && c instanceof OnRefreshListener) {
            View view = l.isEmpty() ? null : l.keySet().iterator().next();
            ((OnRefreshListener) c).onRefreshStarted(view);
        }
    }
}
