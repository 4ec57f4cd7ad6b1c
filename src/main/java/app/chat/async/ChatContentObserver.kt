/*
 * Debounces content-change notifications for a MediaRepository. Each change cancels the refresh
 * still waiting on the main handler, stores a new ChatRefreshTask in pendingRefresh and posts it
 * two seconds later, so a burst of changes ends in one refresh.
 */
package app.chat.async

import android.database.ContentObserver
import com.alladex.app.cyrinex.SpacesChatsApp

class ChatContentObserver(
    val owner: MediaRepository,
    val mode: Int
) : ContentObserver(null) {
    override fun onChange(selfChange: Boolean) {
        val repository = owner
        super.onChange(selfChange)
        when (mode) {
            0 -> {
                // Removing the earlier task first is what merges changes that arrive within 2000
                // ms of each other; mode only picks the task's mode, 1 or 2.
                repository.pendingRefresh?.let { SpacesChatsApp.instance!!.mainHandler.removeCallbacks(it) }
                val app = SpacesChatsApp.instance!!
                val task = ChatRefreshTask(repository, 1)
                repository.pendingRefresh = task
                app.mainHandler.postDelayed(task, 2000L)
            }
            else -> {
                repository.pendingRefresh?.let { SpacesChatsApp.instance!!.mainHandler.removeCallbacks(it) }
                val app = SpacesChatsApp.instance!!
                val task = ChatRefreshTask(repository, 2)
                repository.pendingRefresh = task
                app.mainHandler.postDelayed(task, 2000L)
            }
        }
    }
}
