package app.contacts

import app.chat.async.SyncContactsController

/**
 * Reloads every open list of synced contacts, so that a status saved for one of them (a friend
 * request sent or a contact added) shows at once.
 */
object ContactListRefresher {
    @JvmStatic
    fun refreshAll() {
        for (ref in SyncContactsController.liveInstances) {
            val controller = ref.get() ?: continue
            controller.mainThreadHandler.post { controller.resetAndLoad() }
        }
    }
}
