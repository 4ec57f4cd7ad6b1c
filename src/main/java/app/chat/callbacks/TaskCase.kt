package app.chat.callbacks

import app.attach.AppUtils

/**
 * A task that AppUtils posts to the main thread when it is called from another thread; kind 1
 * hides the progress dialog there.
 */
class TaskCase(private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> AppUtils.hideProgress()
        }
    }
}
