// Stand-in under a generated name for Firebase Messaging's intent-handling service (app.core.DispatchRunnable kind
// 22): b(intent) handles one intent.
package a6

import android.content.Intent

open class g_2 {
    open fun b(intent: Intent) {}
}
