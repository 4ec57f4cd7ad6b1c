package app.storage

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel

/** The phone-book contacts the sync stored (spaces_sync_contacts), read back as models. */
object SyncContactsStore {

    /** The stored contact whose id is id, or null when the sync has not stored it. */
    @JvmStatic
    fun getById(id: Int): SyncContactModel? {
        val entity = SpacesChatsApp.resHelper.getDatabase().syncContactsDao().findByOuterId(id) ?: return null
        return SyncContactModel.fromEntity(entity)
    }
}
