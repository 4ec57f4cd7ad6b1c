package app.crashlytics.store

/**
 * A row of spaces_contacts: a mail contact of one user's mail table (table_number), its list
 * (contact_type), change time and the packed ContactModel (data).
 */
open class ContactEntity {
    @JvmField
    var id: Long = 0

    @JvmField
    var tableNumber: Int = 0

    @JvmField
    var contactType: Int = 0

    @JvmField
    var mtime: Int = 0

    @JvmField
    var data: ByteArray? = null

    /** contact_type, under the name ContactModel uses. */
    var type: Int
        get() = contactType
        set(value) {
            contactType = value
        }
}
