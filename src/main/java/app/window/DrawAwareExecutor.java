package app.window;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.Executor;

import drawstate.FullyDrawnState;
import fragment.FragmentHost;
import tasks.ViewInvalidateTask;

/**
 * Executor that delays a runnable until the Window's DecorView has completed a draw pass.
 */
public final class DrawAwareExecutor implements Executor, ViewTreeObserver.OnDrawListener, Runnable {

    public final ViewModelStoreProvider activity;
    public final long deadlineMillis;
    public boolean registered;
    public Runnable pendingRunnable;

    public DrawAwareExecutor(FragmentHost activity) {
        this.activity = activity;
        // The deadline is fixed at construction. For example, an object built at uptime 5000 ms
        // stops waiting after 15000 ms.
        this.deadlineMillis = SystemClock.uptimeMillis() + 10000L; // 10 second timeout
        this.registered = false;
    }

    public final void registerOn(View view) {
        // Register as a draw listener only once
        if (!this.registered) {
            this.registered = true;
            view.getViewTreeObserver().addOnDrawListener(this);
        }
    }

    @Override
    public final void execute(Runnable runnable) {
        // Only one runnable is held. A second execute before the next draw replaces the first.
        pendingRunnable = runnable;
        View decorView = activity.getWindow().getDecorView();
        // invalidate() is only allowed on the main thread. Other threads must use
        // postInvalidate().
        if (registered) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                decorView.invalidate();
            } else {
                decorView.postInvalidate();
            }
        } else {
            // Wait for first frame
            decorView.postOnAnimation(new ViewInvalidateTask(12, this));
        }
    }

    @Override
    public final void onDraw() {
        Runnable runnable = pendingRunnable;
        if (runnable != null) {
            // First run the pending runnable, then re-trigger a render check
            runnable.run();
            pendingRunnable = null;
            FullyDrawnState state = activity.fullyDrawnState;
            boolean fullyDrawnReported;
            synchronized (state.lock) {
                fullyDrawnReported = state.fullyDrawnReported;
            }
            // Keep listening until fully drawn has been reported.
            if (!fullyDrawnReported) {
                return;
            }
        } else if (SystemClock.uptimeMillis() <= deadlineMillis) {
            return;
        }
        // Remove the listener after the deadline or after execution completes
        registered = false;
        // The removal is posted because a draw listener cannot be removed while onDraw is being
        // dispatched.
        activity.getWindow().getDecorView().post(this);
    }

    @Override
    public final void run() {
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }
}
