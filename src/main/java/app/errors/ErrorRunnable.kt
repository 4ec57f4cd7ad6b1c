package app.errors

import app.chat.async.BaseSyncController

/**
 * Posted to a loader's main-thread handler after a page load (kind 11): with an error the bottom
 * row offers the retry button; with none (a retry starting) the retry button goes away again.
 */
class ErrorRunnable(val controller: BaseSyncController, val kind: Int, val error: Exception?) : Runnable {

    override fun run() {
        when (kind) {
            11 -> controller.adapter.updateBottomContainer(error != null)
        }
    }
}
