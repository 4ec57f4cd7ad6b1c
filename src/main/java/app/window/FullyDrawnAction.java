/*
 * Adapts the activity's reportFullyDrawn call to the no-argument action interface, returning null
 * from invoke.
 */
package app.window;

import fragment.FragmentHost;
import functions.NoArgAction;

public final class FullyDrawnAction implements NoArgAction {
    public final ViewModelStoreProvider activity;

    public FullyDrawnAction(FragmentHost activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        this.activity.reportFullyDrawn();
        return null;
    }
}
