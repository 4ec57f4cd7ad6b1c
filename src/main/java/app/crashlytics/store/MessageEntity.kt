package app.crashlytics.store

/**
 * A row of spaces_messages: a mail message of a contact (contact_id) in one user's mail table,
 * its flags and the packed message (data). The callers use two names for some columns; both
 * stand for the same value.
 */
class MessageEntity {
    @JvmField
    var nid: Long = 0

    @JvmField
    var tableNumber: Int = 0

    @JvmField
    var contactId: Long = 0

    @JvmField
    var date: Int = 0

    @JvmField
    var received: Boolean = false

    @JvmField
    var favourite: Boolean = false

    @JvmField
    var inGarbage: Boolean = false

    @JvmField
    var tmp: Boolean = false

    @JvmField
    var notRead: Boolean = false

    @JvmField
    var data: ByteArray? = null

    var id: Long
        get() = nid
        set(value) {
            nid = value
        }

    var favorite: Boolean
        get() = favourite
        set(value) {
            favourite = value
        }

    var temporary: Boolean
        get() = tmp
        set(value) {
            tmp = value
        }

    var unread: Boolean
        get() = notRead
        set(value) {
            notRead = value
        }
}
