// Stand-ins for androidx.activity's internals that the app.window copies (OnBackPressedDispatcher as
// ClickDispatcher, ComponentActivity's fully-drawn executor and reporter) are written against: the
// activity with its fully-drawn state, the API 33/34 back callback factories and the back event
// handlers. No app code builds the app.window classes; the real androidx.activity does that work.
package app.window

import android.window.OnBackAnimationCallback
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.ComponentActivity
import app.navigation.BackCallback
import drawstate.FullyDrawnState

/** The activity whose window the executor watches, with its fully-drawn state. */
abstract class ViewModelStoreProvider : ComponentActivity() {
    @JvmField val fullyDrawnState = FullyDrawnState()
}

// The dispatcher (app.window.ClickDispatcher) is reached by its public members' names: the stand-ins
// are built apart from the files that are not yet on the build's list.
private fun setCurrentCallback(dispatcher: Any, callback: Any?) =
    dispatcher.javaClass.getField("currentCallback").set(dispatcher, callback)

/** Back event handlers: kind 0 a back gesture started, 1 it progressed. */
class BackEventHandler(private val dispatcher: Any, private val kind: Int) {
    fun invoke() {
        if (kind == 0) {
            // The gesture belongs to the most recently added enabled callback
            val callbacks = dispatcher.javaClass.getField("callbacks").get(dispatcher) as List<*>
            setCurrentCallback(dispatcher, callbacks.lastOrNull { (it as BackCallback).enabled })
        }
    }
}

/** Back action handlers: kinds 0 and 2 the back press, 1 a cancelled gesture. */
class BackActionHandler(private val dispatcher: Any, private val kind: Int) {
    fun invoke() {
        if (kind == 1) setCurrentCallback(dispatcher, null)
        else dispatcher.javaClass.getMethod("onBackPressed").invoke(dispatcher)
    }
}

object BackInvokedApi33 {
    fun createOnBackInvokedCallback(onInvoked: BackActionHandler): OnBackInvokedCallback =
        OnBackInvokedCallback { onInvoked.invoke() }

    fun registerOnBackInvokedCallback(dispatcher: Any, priority: Int, callback: Any) {
        (dispatcher as OnBackInvokedDispatcher).registerOnBackInvokedCallback(priority, callback as OnBackInvokedCallback)
    }

    fun unregisterOnBackInvokedCallback(dispatcher: Any, callback: Any) {
        (dispatcher as OnBackInvokedDispatcher).unregisterOnBackInvokedCallback(callback as OnBackInvokedCallback)
    }
}

object BackInvokedApi34 {
    fun createOnBackAnimationCallback(
        onStarted: BackEventHandler,
        onProgressed: BackEventHandler,
        onInvoked: BackActionHandler,
        onCancelled: BackActionHandler
    ): OnBackInvokedCallback = object : OnBackAnimationCallback {
        override fun onBackStarted(backEvent: android.window.BackEvent) = onStarted.invoke()
        override fun onBackProgressed(backEvent: android.window.BackEvent) = onProgressed.invoke()
        override fun onBackInvoked() = onInvoked.invoke()
        override fun onBackCancelled() = onCancelled.invoke()
    }
}
