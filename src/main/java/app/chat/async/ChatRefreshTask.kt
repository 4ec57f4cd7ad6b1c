/*
 * Runs a repository refresh in two steps. Modes 1 and 2, as posted by ChatContentObserver, clear
 * pendingRefresh and hand a mode 0 task to the shared executor, and that task calls refresh.
 */
package app.chat.async

import app.attach.AppExecutors

class ChatRefreshTask(
    val owner: MediaRepository,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> owner.refresh()
            1 -> {
                owner.pendingRefresh = null
                val task = ChatRefreshTask(owner, 0)
                AppExecutors.executor.execute(task)
            }
            else -> {
                owner.pendingRefresh = null
                val task = ChatRefreshTask(owner, 0)
                AppExecutors.executor.execute(task)
            }
        }
    }
}
