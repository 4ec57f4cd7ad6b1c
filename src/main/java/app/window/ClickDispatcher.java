/*
 * Routes a back action to the newest enabled BackCallback in the stack, or to the fallback
 * runnable when none is enabled. On API 33 and up the constructor also builds a platform back
 * callback whose handlers forward into this dispatcher. updateEnabledState recomputes whether any
 * callback is enabled and, only when that answer changes, calls updateBackInvokedCallback to
 * register or unregister the platform callback. Registration does nothing until backDispatcher has
 * been set.
 */
package app.window;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;

import app.collections.CallbackStack;
import app.navigation.BackCallback;

/**
 * Dispatches back events to the most recently added enabled {@link BackCallback},
 * falling back to a runnable when no callback is enabled.
 */
public final class ClickDispatcher {

    public final CallbackStack callbacks;
    public final Runnable fallbackAction;
    public OnBackInvokedCallback backInvokedCallback;
    public OnBackInvokedDispatcher backDispatcher;
    public BackCallback currentCallback;
    /**
     * Last result of findAnyMatch, which updateEnabledState compares against so that registration
     * toggles only on a change.
     */
    public boolean hasEnabledCallbacks;
    /**
     * Tracks whether backInvokedCallback is registered with backDispatcher, so it is never
     * registered or unregistered twice in a row.
     */
    public boolean registered;

    public ClickDispatcher(Runnable fallbackAction) {
        this.fallbackAction = fallbackAction;
        this.callbacks = new CallbackStack();
        // Below API 33 no platform callback is built, so backInvokedCallback stays null and
        // updateBackInvokedCallback returns without acting.
        if (Build.VERSION.SDK_INT >= 33) {
            if (Build.VERSION.SDK_INT >= 34) {
                BackInvokedApi34 api34 = BackInvokedApi34.INSTANCE;
                final BackEventHandler onDragClick = new BackEventHandler(this, 0);
                final BackEventHandler onDragEnd = new BackEventHandler(this, 1);

                final BackActionHandler onClicked = new BackActionHandler(this, 0);
                final BackActionHandler onClickCancelled = new BackActionHandler(this, 1);

                backInvokedCallback = api34.createOnBackAnimationCallback(onDragClick, onDragEnd, onClicked, onClickCancelled);
            } else {
                BackInvokedApi33 api33 = BackInvokedApi33.INSTANCE;
                final BackActionHandler onClicked = new BackActionHandler(this, 2);
                backInvokedCallback = api33.createOnBackInvokedCallback(onClicked);
            }
        }
    }

    public final void onBackPressed() {
        BackCallback backPressedCallback = null;
        // The iterator starts past the last element and walks backward, so the most recently added
        // enabled callback wins: with [A enabled, B disabled, C enabled], C is chosen.
        ListIterator<BackCallback> iterator = callbacks.listIterator(callbacks.size());
        while (iterator.hasPrevious()) {
            BackCallback previous = iterator.previous();
            if (previous.enabled) {
                backPressedCallback = previous;
                break;
            }
        }
        // Cleared before dispatch whether or not a callback was found.
        currentCallback = null;
        if (backPressedCallback != null) {
            backPressedCallback.handleOnBackPressed();
        } else if (this.fallbackAction != null) {
            fallbackAction.run();
        }
    }

    public final void updateBackInvokedCallback(boolean allowed) {
        OnBackInvokedDispatcher backDispatcher = this.backDispatcher;
        final OnBackInvokedCallback backInvokedCallback = this.backInvokedCallback;
        if (backDispatcher != null && backInvokedCallback != null) {
            BackInvokedApi33 api33 = BackInvokedApi33.INSTANCE;
            if (allowed && !registered) {
                api33.registerOnBackInvokedCallback(backDispatcher, 0, backInvokedCallback);
                registered = true;
            } else if (!allowed && registered) {
                api33.unregisterOnBackInvokedCallback(backDispatcher, backInvokedCallback);
                registered = false;
            }
        }
    }

    public final void updateEnabledState() {
        boolean previousEnabledState = hasEnabledCallbacks;
        CallbackStack stack = callbacks;
        boolean anyMatch = findAnyMatch(stack);
        hasEnabledCallbacks = anyMatch;
        if (anyMatch != previousEnabledState) {
            if (Build.VERSION.SDK_INT >= 33) {
                updateBackInvokedCallback(anyMatch);
            }
        }
    }

    // True if any callback in the stack is enabled
    private boolean findAnyMatch(CallbackStack callbacks) {
        // An empty stack returns false at once, without creating an iterator.
        if ((callbacks instanceof Collection) && callbacks.isEmpty()) return false;
        Iterator<BackCallback> iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().enabled) return true;
        }
        return false;
    }
}
