/*
 * Models one phone-book contact as matched against the server's sync offers: two status fields,
 * the friend's id, name and message, an address, a seen flag and a priority. The statuses pick the
 * colour, the status text and the context-menu actions, whose runnables send requests to the
 * api/friends and api/mail endpoints and report back through CodeStringCallback listeners. pack
 * and unpack write and read the fields in one fixed order after the base class's own fields.
 * getSyncEntity packs the model into a pooled buffer for a database row, which save inserts inside
 * a transaction. compareTo orders contacts for sorted lists by seen flag, priority and outer id.
 */
package com.alladex.app.cyrinex.models.sync_contacts

import android.content.Context
import android.os.Parcelable
import android.util.Log
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import callbacks.CodeStringCallback
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import app.attach.AppUtils
import app.attach.ListItem
import app.attach.PackStream
import dialogs.AlertDialogBuilder
import app.sync.ResponseCodeCallback
import com.alladex.app.cyrinex.models.InfoModel as InfoModelProvider
import app.handlers.DeepLinkRouter as LinkUtils
import org.json.JSONObject
import app.upload.RequestParams
import creator.ModelCreator
import app.responses.ResponseHandler
import app.crashlytics.store.SyncContactEntity
import app.sync.ContactStatusCallback
import sync.FindContactHandlers
import app.sync.SortableItem
import app.sync.SyncContactItem
import app.sync.SyncResponseHandler

class SyncContactModel : ContactModel, SortableItem {

    /**
     * Compared with the values 1, 2 and 3 throughout, and pack unwraps it with !!, so it must be
     * set before packing.
     */
    @JsonField(json = "my_status")
    var myStatus: Int? = null

    /**
     * Takes the same values as myStatus and is also unwrapped by pack, so a null here makes pack
     * throw.
     */
    @JsonField(json = "friend_status")
    var friendStatus: Int? = null

    @JsonField(json = "friend_message")
    var friendMessage: String? = null

    @JsonField(json = "name")
    var friendName: String? = null

    /**
     * Sent as User_id by the session action and packed last.
     */
    @JsonField(json = "friend_id")
    private var friendId = 0

    /**
     * init sets it to -1.
     */
    @JsonField(json = "contact_id")
    private var contactId = 0

    @JsonField(json = "seen")
    @JvmField var isSeen: Boolean = false

    /**
     * init sets it to an empty string, and clearedInnerAddress unwraps it with !!, so toContact
     * throws if it is null.
     */
    @JsonField
    @JvmField var innerAddress: String? = null

    /**
     * A higher value sorts first in compareTo, and getSyncEntity also stores it in its own column.
     */
    @JsonField
    @JvmField var priority: Byte = 0

    /**
     * Reads always return true whatever was assigned, while the setter still hands the value to
     * the base class.
     */
    override var isSync: Boolean
        get() = true
        set(isSync) {
            super.isSync = isSync
        }

    // Addresses without "@" are reduced to their digits
    private val clearedInnerAddress: String
        get() = if (innerAddress!!.contains("@")) innerAddress!! else innerAddress!!.replace("\\D+".toRegex(), "")

    constructor()

    /**
     * A null JSON object throws at the !! before the base constructor runs.
     */
    constructor(attributes: JSONObject?) : super(attributes!!)

    constructor(attributes: String?) : super(attributes)

    fun setPriority(priority: Byte) {
        this.priority = priority
    }


    /**
     * Status 3 on either side wins over 2, and anything else, null included, gives the warning
     * colour; for example myStatus 2 with friendStatus 3 yields the blocked colour.
     */
    fun getStatusColor(): Int {
        val colorId = if (myStatus == 3 || friendStatus == 3) {
            R.color.blocked
        } else if (myStatus == 2 || friendStatus == 2) {
            R.color.successColor
        } else {
            R.color.warningColor
        }
        return SpacesChatsApp.ResHelper.getColor(colorId)
    }

    fun setInnerAddress(innerAddress: String?) {
        this.innerAddress = innerAddress
    }

    /**
     * Reads avatarForce and throws if it is null, while writes go through setAvatar.
     */
    override var avatar: String
        get() = avatarForce!!
        set(value) {
            setAvatar(value)
        }

    /**
     * Runs the base reset first, then gives the sync fields their starting values.
     */
    override fun init() {
        super.init()
        isSync = true
        contactId = -1
        isSeen = false
        innerAddress = ""
    }

    /**
     * Only the fields a list row shows are compared: seen flag, priority, both statuses and
     * avatar. Contacts that differ only in name, message or address still count as the same, and
     * any other type counts as different.
     */
    override fun areContentsTheSame(o: Any): Boolean {
        if (o !is SyncContactModel) return false

        var equal = true

        if (isSeen != o.isSeen) {
            equal = false
        } else if (priority != o.priority) {
            equal = false
        } else if (myStatus != o.myStatus) {
            equal = false
        } else if (friendStatus != o.friendStatus) {
            equal = false
        } else if (avatar != o.avatar) {
            equal = false
        }

        return equal
    }

    /**
     * The stream carries no field names, so this order must match unpack exactly, and a new field
     * has to go in at the same place in both.
     */
    override fun pack(stream: PackStream, constructor: Int): SyncContactModel {
        super.pack(stream, constructor)

        stream.putInt(contactId)
        stream.putString(innerAddress)

        stream.putInt(myStatus!!)
        stream.putInt(friendStatus!!)

        stream.putString(friendMessage)
        stream.putString(friendName)

        stream.putInt(friendId)

        return this
    }

    /**
     * Reads back in the order pack wrote, passing the exception flag to every read.
     */
    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): SyncContactModel {
        super.unpack(stream, readConstructor, exception)

        contactId = stream.getInt(exception)
        innerAddress = stream.getString(exception)

        myStatus = stream.getInt(exception)
        friendStatus = stream.getInt(exception)

        friendMessage = stream.getString(exception)
        friendName = stream.getString(exception)

        friendId = stream.getInt(exception)

        return this
    }


    /**
     * A null or identical object compares as 0. Between two sync contacts an unseen one sorts
     * first, then the higher priority, then the higher outerId. For example, with both unseen and
     * priorities 5 and 3, the one with 5 gets -1 and goes first. Equal outerIds never give 0; they
     * give 1.
     */
    override fun compareTo(another: SortedModel?): Int {
        another ?: return 0

        if (this == another) return 0

        when (another) {
            is SyncContactModel -> {
                return when {
                    isSeen != another.isSeen -> if (isSeen) 1 else -1
                    priority != another.priority -> if (priority <= another.priority) 1 else -1
                    else -> if (outerId <= another.outerId) 1 else -1
                }
            }
            is SyncContactItem -> {
                // Against a SyncContactItem the result is -1 only when this is unseen and the item
                // is seen; every other mix gives 1.
                return if (isSeen == another.isSeen) 1 else if (isSeen) 1 else -1
            }
            else -> {
                return 0
            }
        }
    }

    /**
     * These setters return this so calls can be chained.
     */
    fun setFriendStatus(status: Int?): SyncContactModel {
        this.friendStatus = status
        return this
    }

    fun setFriendMessage(message: String?): SyncContactModel {
        this.friendMessage = message
        return this
    }

    fun setFriendName(name: String?): SyncContactModel {
        this.friendName = name
        return this
    }

    fun setMyStatus(status: Int?): SyncContactModel {
        this.myStatus = status
        return this
    }


    /**
     * When both statuses are 2, only two actions come back: finding the friend by friendId and
     * opening a site link built from friendName. Otherwise the list collects an offer, a retry and
     * a block or unblock entry as the statuses allow, and each ListItem id tells the entries
     * apart.
     */
    fun getItemActions(context: Context): List<ListItem> {
        val items = ArrayList<ListItem>()

        if (myStatus == 2 && friendStatus == 2) {
            items.add(ListItem().apply {
                id = 0
                title = SpacesChatsApp.ResHelper.getString2(R.string.session_text)
                action = Runnable {
                    AppUtils.showToast(R.string.finding_users_request, context)

                    val params = RequestParams().apply {
                        add("User_id", this@SyncContactModel.friendId)
                    }

                    // The findContact request sends only the friend id, and the shared
                    // FindContactHandlers take the result.
                    val request = e_2.L(e_2.t("api/mail"), "findContact", params)
                    request.onSuccess = FindContactHandlers.ON_SUCCESS
                    request.onError = FindContactHandlers.ON_ERROR
                    request.execute()
                }
            })
            items.add(ListItem().apply {
                id = 5
                title = SpacesChatsApp.ResHelper.getString2(R.string.disable_auto_sync)
                action = Runnable {
                    LinkUtils.openLink(null, InfoModelProvider.get().getMySiteUrl(this@SyncContactModel.friendName))
                }
            })
            return items
        }

        // The offer is listed unless myStatus is already 2 or the friend's status is 3; for
        // example, myStatus 1 with friendStatus null shows it.
        if (myStatus != 2 && friendStatus != 3) {
            items.add(ListItem().apply {
                id = 1
                title = SpacesChatsApp.ResHelper.getString2(R.string.send_offer)
                action = Runnable {
                    val model = this@SyncContactModel
                    // At tap time, a friend status other than 2 asks for a message first. Status 2
                    // sends the offer at once with an empty message and code 0.
                    if (model.friendStatus == null || model.friendStatus != 2) {
                        val builder = AlertDialogBuilder(context, R.style.AlertDialogTheme)
                        builder.setTitle(R.string.send_offer)

                        val message = EditText(context).apply {
                            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            setHint(R.string.your_message)
                        }
                        builder.setView(message)
                        builder.setPositiveButton(R.string.ok_text) { _, _ ->
                            model.requestFriendship(message.text.toString(), ContactStatusCallback(model, 1))
                        }
                        builder.setNegativeButton(R.string.cancel_text) { dialog, _ ->
                            dialog.cancel()
                        }
                        builder.show()
                    } else {
                        model.requestFriendship("", ContactStatusCallback(model, 0))
                    }
                }
            })
        }

        // Retry sends status 1 again when this side is at 2 but the friend is not.
        if (myStatus == 2 && friendStatus != 2) {
            items.add(ListItem().apply {
                id = 2
                title = SpacesChatsApp.ResHelper.getString2(R.string.try_again)
                action = Runnable {
                    this@SyncContactModel.changeSyncStatus(1, ContactStatusCallback(this@SyncContactModel, 2))
                }
            })
        }

        // Exactly one of block (status 3) or unblock (status 1) is added, depending on whether
        // myStatus is already 3, and their callbacks carry codes 3 and 4.
        if (myStatus != 3) {
            items.add(ListItem().apply {
                id = 4
                title = SpacesChatsApp.ResHelper.getString2(R.string.block_sync)
                action = Runnable {
                    this@SyncContactModel.changeSyncStatus(3, ContactStatusCallback(this@SyncContactModel, 3))
                }
            })
        } else {
            items.add(ListItem().apply {
                id = 3
                title = SpacesChatsApp.ResHelper.getString2(R.string.unblock_sync)
                action = Runnable {
                    this@SyncContactModel.changeSyncStatus(1, ContactStatusCallback(this@SyncContactModel, 4))
                }
            })
        }

        return items
    }

    /**
     * Sends the session key, the message and outerId as the contact. The success wrapper is built
     * with 17 and the error wrapper with 1, and both pass on to listener. The !! on instance
     * throws if the application object is absent.
     */
    override fun requestFriendship(message: String, listener: CodeStringCallback) {
        val params = RequestParams().apply {
            add("CK", SpacesChatsApp.instance!!.sessionKey)
            add("message", message)
            add("Contact", outerId)
        }

        val request = e_2.L(e_2.t("api/friends"), "syncOffer", params)
        request.onSuccess = ResponseCodeCallback(17, listener)
        request.onError = SyncResponseHandler(1, listener)
        request.execute()
    }

    /**
     * Same request shape as requestFriendship, with the new status instead of a message. The
     * success wrapper is built with 29 and the error wrapper with 0.
     */
    fun changeSyncStatus(status: Int, listener: CodeStringCallback) {
        val params = RequestParams().apply {
            add("CK", SpacesChatsApp.instance!!.sessionKey)
            add("Contact", outerId)
            add("Status", status)
        }

        val request = e_2.L(e_2.t("api/friends"), "changeSyncOfferStatus", params)
        request.onSuccess = ResponseCodeCallback(29, listener)
        request.onError = SyncResponseHandler(0, listener)
        request.execute()
    }


    /**
     * Returns false without touching the database when the entity has no blob. The transaction is
     * marked successful only after the insert returns, and endTransaction in finally closes it
     * either way. Any exception, including one from the main-thread check, is logged and turns
     * into false.
     */
    override fun save(): Boolean {
        val entities = ArrayList<SyncContactEntity>()
        val entity = getSyncEntity()
        if (entity.blob == null) return false
        entities.add(entity)

        var saved = false
        try {
            val dao = SpacesChatsApp.ResHelper.getDatabase().syncContactDao()
            val db = dao.db
            db.assertNotMainThread()
            db.beginTransaction()
            try {
                dao.insertionAdapter.insert(entities)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            saved = true
        } catch (e: Exception) {
            Log.e("ERROR", "CONTACT SAVE MANY ERROR $e")
        }
        return saved
    }

    // Takes over what a sync brings (the server's answer, the phone book's name, address, picture
    // and priority) onto this stored contact; the caller keeps its seen flag.
    fun mergeAttributesFrom(other: SyncContactModel) {
        myStatus = other.myStatus
        friendStatus = other.friendStatus
        friendMessage = other.friendMessage
        friendName = other.friendName
        friendId = other.friendId
        contactId = other.contactId
        innerAddress = other.innerAddress
        priority = other.priority
        name = other.name
        avatar = other.avatar
    }

    fun getSyncEntity(): SyncContactEntity {
        val entity = SyncContactEntity()
        entity.uid = outerId
        entity.unseen = isSeen
        entity.priority = priority

        // The buffer is borrowed from the shared pool, sized by getObjectSize, and goes back in
        // finally even when packing fails. In that case the error is logged and blob is not
        // assigned.
        val buffer = BaseModel.buffersStorage.getFreeBuffer(getObjectSize())
        try {
            pack(buffer!!)
            entity.blob = buffer.rawData()
        } catch (e: Exception) {
            Log.e("ERROR", "ERROR, WHILE MAKE SYNC CONTACT ENTITY $e")
        } finally {
            BaseModel.buffersStorage.putFreeBuffer(buffer)
        }

        return entity
    }


    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()

    /**
     * The name followed by 1 when seen, 0 otherwise.
     */
    override fun toString(): String {
        return name + " " + if (isSeen) 1 else 0
    }

    fun getContactId(): Int {
        return contactId
    }

    fun setContactId(contactId: Int) {
        this.contactId = contactId
    }

    fun isSeen(): Boolean {
        return isSeen
    }

    fun setSeen(seen: Boolean) {
        isSeen = seen
    }

    fun getInnerAddress(): String? {
        return innerAddress
    }

    fun getPriority(): Byte {
        return priority
    }

    fun getFriendId(): Int {
        return friendId
    }

    fun setFriendId(friendId: Int) {
        this.friendId = friendId
    }

    /**
     * myStatus 3 is checked before friendStatus 3, so deleted wins over blocked. With myStatus 1,
     * only friendStatus 2 gives now_sync. With myStatus 2, friendStatus 1 gives offer_sync and 2
     * gives activated. Every other pair, nulls included, keeps undefined_status.
     */
    fun getStatusInfo(): String {
        var stringId = R.string.undefined_status

        if (myStatus == 3) {
            stringId = R.string.deleted
        } else if (friendStatus == 3) {
            stringId = R.string.blocked
        } else if (myStatus == 1) {
            stringId = if (friendStatus != 1 && friendStatus == 2) {
                R.string.now_sync
            } else {
                R.string.undefined_status
            }
        } else if (myStatus == 2) {
            if (friendStatus == 1) {
                stringId = R.string.offer_sync
            } else if (friendStatus == 2) {
                stringId = R.string.activated
            }
        }

        return SpacesChatsApp.ResHelper.getString2(stringId)
    }

    /**
     * Returns the base conversion marked as synced. When the name differs from the cleaned
     * address, the address is appended in brackets; for example, name Office with address "+1
     * 555-0100" becomes "Office (15550100)".
     */
    override fun toContact(): ContactModel {
        val contactModel = super.toContact()!!
        contactModel.isSync = true

        if (name != clearedInnerAddress) {
            contactModel.name = name + " (" + clearedInnerAddress + ")"
        }

        return contactModel
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)

        @JvmField
        var sUnseen: Int = 0

        // The send-offer dialog's OK button: the offer goes out with the typed message, and the
        // status callback gets code 1 (the message was asked for).
        @JvmStatic
        fun submitFriendshipMessage(model: SyncContactModel, txtInvite: EditText, dialog: android.content.DialogInterface?, which: Int) {
            model.requestFriendship(txtInvite.text.toString(), ContactStatusCallback(model, 1))
        }

        // A stored row back as a model: the id, seen flag and priority from their columns, the
        // rest unpacked from the row's data, as getSyncEntity wrote them.
        @JvmStatic
        fun fromEntity(entity: SyncContactEntity): SyncContactModel {
            val model = SyncContactModel()
            model.outerId = entity.outerId
            model.isSeen = entity.seen
            model.priority = entity.priority
            val data = entity.buffer
            // Without row data, only the three column values are set and every other field keeps
            // its default.
            if (data != null) {
                model.unpack(app.attach.BufferHandle(data))
            }
            return model
        }

        // The sync dialog's cancel button: closes the dialog and leaves the contacts as they are.
        @JvmStatic
        fun cancelDialog(dialog: android.content.DialogInterface, which: Int) {
            dialog.cancel()
        }

    }
}
