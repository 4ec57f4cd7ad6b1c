package app.contacts

import app.chat.async.SyncContactsController

/**
 * Reloads every open list of synced contacts, so that a status saved for one of them (a friend
 * request sent or a contact added) shows at once: the rows are dropped first, since the status
 * was set on the shown row itself and a reloaded row would compare the same and not be drawn again.
 */
object ContactListRefresher {
    @JvmStatic
    fun refreshAll() {
        for (ref in SyncContactsController.liveInstances) {
            val controller = ref.get() ?: continue
            controller.mainThreadHandler.post { controller.reload() }
        }
    }
}
