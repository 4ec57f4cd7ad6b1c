/*
 * Builds a SyncContactModel from a stored SyncContactEntity. It copies the outer id, the seen flag
 * and the priority, then has the model unpack its remaining fields from the entity's buffer.
 */
package app.sync

class SyncContactMapper {
    companion object {
        @JvmStatic
        fun toSyncContact(entity: app.crashlytics.store.SyncContactEntity): com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel {

            val contact = com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel()
            contact.outerId = entity.outerId.toInt()
            contact.isSeen = entity.seen
            contact.priority = entity.priority.toByte()
            contact.unpack(app.attach.BufferHandle(entity.buffer))

            return contact
        }
    }
}
