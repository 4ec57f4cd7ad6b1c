// Stand-ins for a library's intent handler (app.chat.ui.DispatchRunnable kind 17) and for the Facebook
// SDK's token refresher with the cache it persists to (kind 28), which only library code paths reach.
package app.tasks

import android.content.Intent

fun interface IntentHandler {
    fun handleIntent(intent: Intent)
}

class TokenRefresher(@JvmField val store: Any?)
