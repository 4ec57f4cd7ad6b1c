// Stand-in under a generated name for WorkManager's Logger (app.core.DispatchRunnable kind 23): d() the logger, a()
// a debug line.
package h1

import android.util.Log

open class r {
    open fun a(tag: String, message: String) {
        Log.d(tag, message)
    }

    companion object {
        private val logger = r()

        @JvmStatic
        fun d(): r = logger
    }
}
