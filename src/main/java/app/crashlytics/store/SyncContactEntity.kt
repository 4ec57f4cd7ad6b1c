package app.crashlytics.store

/**
 * A row of spaces_sync_contacts: a phone contact offered for friendship (nid), whether the user
 * has seen it, its priority and the packed SyncContactModel (data).
 */
class SyncContactEntity {
    @JvmField
    var outerId: Int = 0

    @JvmField
    var seen: Boolean = false

    @JvmField
    var priority: Byte = 0

    @JvmField
    var buffer: ByteArray? = null

    // The names SyncContactModel writes under: uid is nid, unseen holds the model's isSeen (the
    // seen column), blob the packed model.
    var uid: Int
        get() = outerId
        set(value) {
            outerId = value
        }

    var unseen: Boolean
        get() = seen
        set(value) {
            seen = value
        }

    var blob: ByteArray?
        get() = buffer
        set(value) {
            buffer = value
        }
}
