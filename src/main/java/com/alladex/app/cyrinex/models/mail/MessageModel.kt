package com.alladex.app.cyrinex.models.mail

import android.content.Context
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import app.attach.AppUtils
import app.attach.ListItem
import app.attach.ListenerRegistry
import app.attach.PackStream
import app.chat.async.MessageStoreTask
import app.chat.async.MessageTask
import app.chat.async.MessageTask2
import app.contacts.MessageView
import app.crashlytics.store.MessageEntity
import app.mail.convert.MessageConverter
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.BaseMessageModel
import com.alladex.app.cyrinex.models.ShareModel
import com.alladex.app.cyrinex.models.author.AuthorUserModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.files.PreviewPictureModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.files.attach.ExternalAttachModel
import com.alladex.app.cyrinex.models.user.OnlineStatusModel
import creator.ModelCreator
import java.util.Date
import org.json.JSONObject

/**
 * A mail message of a conversation (api/mail getMessages → messages[], sendMessage → message). It
 * keeps its contact (the conversation) and its author (the contact for a received message, the
 * session user's contact for a sent one), the local flags that spaces_messages stores in columns,
 * and packs itself into the row's data.
 *
 * The callers read most values both as properties and through get/set/is functions, so each such
 * value has a field or a property under the property name beside the functions (the property
 * accessors carry other JVM names so that both forms stand).
 */
class MessageModel : BaseMessageModel {

    @JsonField(json = "text")
    private var mText: String? = null

    // The whole text of a message the list shows shortened; haveFullLink puts a link to it.
    @JsonField(json = "full_text")
    private var mFullText: String? = null

    @JsonField(json = "date")
    @JvmField
    var date: Int = 0

    @JsonField(json = "received")
    @JvmField
    var received: Boolean = false

    @JsonField(json = "not_read")
    @JvmField
    var unread: Boolean = false

    @JsonField(json = "favourite")
    @JvmField
    var favorite: Boolean = false

    @JsonField(json = "system")
    @JvmField
    var system: Boolean = false

    @JsonField(json = "empty")
    private var mEmpty: Boolean = false

    /** The server's words for the attachments of a message that has only attachments. */
    @JsonField(json = "only_attaches")
    var attachmentsInfo: String? = null

    @JsonField(json = "contact_id")
    private var contactId: Int = 0

    // The sender of a talk message.
    @JsonField(json = "talker")
    @JvmField
    var mTalker: AuthorUserModel? = null

    @JsonField(json = "from_name")
    private var mFromName: String? = null

    @JsonField(json = "from_online_status")
    private var mFromOnlineStatus: OnlineStatusModel? = null

    @JsonField(json = "reply")
    @JvmField
    var reply: MessageModel? = null

    @JsonField(json = "share")
    @JvmField
    var shareModel: ShareModel? = null

    /** In the garbage list; a column of spaces_messages, not a server field. */
    @JvmField
    var inGarbage: Boolean = false

    /** Stored before the server confirmed it (the tmp column). */
    @JvmField
    var temporary: Boolean = false

    @JvmField
    var error: Boolean = false

    @JvmField
    var haveFullLink: Boolean = false

    @JvmField
    var contact: ContactModel? = null

    @JvmField
    var author: ContactModel? = null

    private var sending: Boolean = false

    // Shown as the quoted message inside another one.
    private var mIsReply: Boolean = false

    private var mPreparedText: CharSequence? = null

    private var mAttachments: MutableList<AttachModel> = ArrayList()

    private var mExternalAttachments: MutableList<ExternalAttachModel> = ArrayList()

    constructor() : super()

    // The JSON is read after this class's own initializers ran, so they do not reset it.
    constructor(json: JSONObject?) : this() {
        setAttributes(json ?: JSONObject())
    }

    constructor(json: String?) : this() {
        if (json != null) {
            setAttributes(JSONObject(json))
        }
    }

    val isReceived: Boolean
        @JvmName("isReceivedValue") get() = received

    var isUnread: Boolean
        @JvmName("isUnreadValue") get() = unread
        @JvmName("setUnreadValue") set(value) {
            unread = value
        }

    var isFavorite: Boolean
        @JvmName("isFavoriteValue") get() = favorite
        @JvmName("setFavoriteValue") set(value) {
            favorite = value
        }

    var isInGarbage: Boolean
        @JvmName("isInGarbageValue") get() = inGarbage
        @JvmName("setInGarbageValue") set(value) {
            inGarbage = value
        }

    var isTemporary: Boolean
        @JvmName("isTemporaryValue") get() = temporary
        @JvmName("setTemporaryValue") set(value) {
            temporary = value
        }

    var isError: Boolean
        @JvmName("isErrorValue") get() = error
        @JvmName("setErrorValue") set(value) {
            error = value
        }

    val isSystem: Boolean
        @JvmName("isSystemValue") get() = system

    val isReply: Boolean
        @JvmName("isReplyValue") get() = mIsReply

    val text: String?
        @JvmName("textValue") get() = mText

    val externalAttachmentList: MutableList<ExternalAttachModel>
        @JvmName("externalAttachmentListValue") get() = mExternalAttachments

    val dateString: String
        @JvmName("dateStringValue") get() = getDateString()

    val entity: MessageEntity?
        @JvmName("entityValue") get() = getEntity()

    val isHasAttachments: Boolean
        get() = mAttachments.isNotEmpty()

    fun getDate(): Int = date

    fun setUnread(value: Boolean) {
        unread = value
    }

    fun setUnread_2(value: Boolean) = setUnread(value)

    // Whether a read notice of this code concerns this message: code 0 (this user read the
    // conversation) marks received messages, any other code (the other side read it) sent ones.
    fun needRead(code: Byte): Boolean = if (code == 0.toByte()) isReceived() else !isReceived()

    fun setFavorite(value: Boolean) {
        favorite = value
    }

    fun setInGarbage(value: Boolean) {
        inGarbage = value
    }

    fun isSystem(): Boolean = system

    fun isSending(): Boolean = sending

    fun setSending(value: Boolean) {
        sending = value
    }

    fun setError(value: Boolean) {
        error = value
    }

    fun haveFullLink(): Boolean = haveFullLink

    fun getContact(): ContactModel? = contact

    fun setContact(value: ContactModel?) {
        contact = value
    }

    fun getAuthor(): ContactModel? = author

    fun setAuthor(value: ContactModel?) {
        author = value
    }

    fun setShareModel(value: ShareModel?) {
        shareModel = value
    }

    fun getMTalker(): AuthorUserModel? = mTalker

    fun getMFromName(): String? = mFromName

    fun getMFromOnlineStatus(): OnlineStatusModel? = mFromOnlineStatus

    fun getEmpty(): Boolean = mEmpty

    fun getFullText(): CharSequence? = mFullText

    /** A received talk message names its sender above the text. */
    fun needTalker(): Boolean = received && mTalker != null && contact?.isTalk() == true

    override fun getText(): String? = mText

    override fun isReceived(): Boolean = received

    override fun setReceived(value: Boolean) {
        received = value
    }

    override fun isReply(): Boolean = mIsReply

    override fun setReply(value: Boolean) {
        mIsReply = value
    }

    override fun getReply(): MessageModel? = reply

    override fun getAttachments(): MutableList<AttachModel> = mAttachments

    override fun setAttachments(value: List<AttachModel>?) {
        mAttachments = ArrayList(value ?: emptyList())
    }

    override fun getExternalAttachmentList(): MutableList<ExternalAttachModel> = mExternalAttachments

    override fun setExternalAttachmentList(value: List<ExternalAttachModel>?) {
        mExternalAttachments = ArrayList(value ?: emptyList())
    }

    /** The date (seconds) as the contact list shows it. */
    override fun getDateString(): String = AppUtils.formatTimestamp(date)

    /** The avatar of the author: the contact for a received message, the user for a sent one. */
    override fun getAvatarModel(): PreviewPictureModel? = author?.getAvatarModel()

    /** 80 for a message of a talk, 19 for one of a conversation (the object types of a share). */
    override val type: Int get() = if (contact?.isTalk() == true) 80 else 19

    /** The text converted from its HTML once and kept until setPreparedText replaces it. */
    override fun getPreparedText(): CharSequence? = getPreparedText(null)

    fun getPreparedText(view: TextView?): CharSequence {
        var prepared = mPreparedText
        if (prepared == null) {
            prepared = if (view == null) AppUtils.toCharSequence(mText) else AppUtils.buildText(mText ?: "", view)
            mPreparedText = prepared
        }
        return prepared
    }

    override fun setPreparedText(value: CharSequence): BaseMessageModel {
        mPreparedText = value
        return this
    }

    fun getPreparedFullText(view: TextView): CharSequence = AppUtils.buildText(mFullText ?: "", view)

    /** The text on one line, for the quoted copy of a message. */
    fun getSingleLineText(view: TextView): CharSequence =
        AppUtils.buildText(mText ?: "", view).toString().replace('\n', ' ')

    fun getShareView(context: Context): View = shareModel?.display(context) ?: View(context)

    /** Drops the attachments that failed to upload or never got an id, before sending. */
    fun removeBadAttaches() {
        mAttachments.removeAll { it.isLoadError || it.outerId <= 0 }
    }

    /**
     * The row of spaces_messages for this message, or null without a contact. The flags go to
     * their columns and the packed message to data.
     */
    fun getEntity(): MessageEntity? {
        val contact = contact ?: return null
        val entity = MessageEntity()
        entity.nid = outerId.toLong()
        entity.tableNumber = SpacesChatsApp.instance?.sessionUser?.mailTableNumber ?: 0
        entity.contactId = contact.outerId.toLong()
        entity.date = date
        entity.received = received
        entity.favourite = favorite
        entity.inGarbage = inGarbage
        entity.tmp = temporary
        entity.notRead = unread
        val stream = buffersStorage.obtain(getObjectSize())
        try {
            pack(stream)
            entity.data = stream.toByteArray()
        } catch (e: Exception) {
            Log.e("ERROR", "ERROR, WHILE MAKE MESSAGE ENTITY $e")
        } finally {
            buffersStorage.release(stream)
        }
        return entity
    }

    /** Writes the message to spaces_messages, replacing its row; false when it has no row to give. */
    override fun save(): Boolean {
        return try {
            val entity = getEntity() ?: return false
            SpacesChatsApp.getDatabase().messageDao().insert(entity)
            true
        } catch (e: Exception) {
            Log.e("ERROR", "MESSAGE SAVE ERROR $e")
            false
        }
    }

    /** Reply to a received message, favourite or not, and restore from the garbage list. */
    fun getItemActions(listFrom: Int, context: Context): List<ListItem> {
        val items = ArrayList<ListItem>()
        if (received && !system && !inGarbage) {
            items.add(ListItem().apply {
                id = 0
                text = context.getString(R.string.reply_to_content, author?.getName() ?: "")
                action = MessageTask(this@MessageModel, 4)
            })
        }
        if (outerId > 0 && listFrom != 4) {
            items.add(ListItem().apply {
                id = 1
                text = context.getString(R.string.favorites)
                action = MessageTask(this@MessageModel, 8)
            })
        }
        if (inGarbage) {
            items.add(ListItem().apply {
                id = 2
                text = context.getString(R.string.restore_label)
                action = MessageTask(this@MessageModel, 7)
            })
        }
        return items
    }

    override fun display(context: Context): View? {
        val view = MessageView(context)
        view.setModel(this)
        return view
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): MessageModel = super.clone() as MessageModel

    override fun cloneOrNull(): MessageModel? = super.cloneOrNull() as MessageModel?

    /**
     * A message not on the site yet (no id) is the newest: it comes after the site's. The message
     * being sent and the site's copy of it (one hash) compare as the same, as in BaseModel.
     */
    override fun compareTo(another: SortedModel?): Int =
        if (another != null && (outerId == -1) != (another.outerId == -1) && hashCode() != another.hashCode()) {
            if (outerId == -1) 1 else -1
        } else super.compareTo(another)

    /** Same message with the same shown state: text, flags and attachments. */
    override fun areContentsTheSame(o: Any): Boolean {
        if (o !is MessageModel) return false
        return outerId == o.outerId && mText == o.mText && unread == o.unread &&
                favorite == o.favorite && sending == o.sending && error == o.error &&
                AppUtils.listsEqual(mAttachments, o.mAttachments)
    }

    /** The attachments come as the attachment widgets under attaches_widget; the contact under contact or by contact_id. */
    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        val attaches = json.optJSONObject("attaches_widget")
        if (attaches != null) {
            // The views built for the old attachments go with them: the sent message (a clone of the
            // one in the composer's send) would keep those of the local copies, which load the device's files.
            destroyAttachmentsView()
            mAttachments.clear()
            AppUtils.parseAttachmentList(attaches, mAttachments)
        }
        val contactJson = json.optJSONObject("contact")
        if (contactJson != null) {
            contact = ContactModel(contactJson)
        } else if (contact == null) {
            contact = ContactModel().apply { outerId = contactId }
        }
        mPreparedText = null
        return this
    }

    override fun getAttributes(): JSONObject {
        val json = super.getAttributes()
        json.put("contact_id", contact?.outerId ?: contactId)
        return json
    }

    /**
     * Writes a fixed field order that unpack reads back one for one; each optional model is
     * preceded by a boolean saying whether it follows.
     */
    override fun pack(stream: PackStream, constructor: Int): MessageModel {
        super.pack(stream, constructor)
        stream.writeString(mText)
        stream.writeString(mFullText)
        stream.writeInt(date)
        stream.writeBoolean(received)
        stream.writeBoolean(unread)
        stream.writeBoolean(favorite)
        stream.writeBoolean(inGarbage)
        stream.writeBoolean(temporary)
        stream.writeBoolean(system)
        stream.writeBoolean(mEmpty)
        stream.writeString(attachmentsInfo)
        stream.writeInt(contact?.outerId ?: contactId)
        stream.writeString(mFromName)
        stream.writeBoolean(mTalker != null)
        mTalker?.pack(stream)
        stream.writeBoolean(mFromOnlineStatus != null)
        mFromOnlineStatus?.pack(stream)
        stream.writeBoolean(reply != null)
        reply?.pack(stream)
        // The share keeps its server JSON, which it reads back whole.
        stream.writeString(shareModel?.getAttributes()?.toString())
        stream.writeInt(mAttachments.size)
        for (attach in mAttachments) {
            attach.pack(stream, 0)
        }
        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): MessageModel {
        super.unpack(stream, readConstructor, exception)
        mText = stream.readString(exception)
        mFullText = stream.readString(exception)
        date = stream.readInt(exception)
        received = stream.readBoolean(exception)
        unread = stream.readBoolean(exception)
        favorite = stream.readBoolean(exception)
        inGarbage = stream.readBoolean(exception)
        temporary = stream.readBoolean(exception)
        system = stream.readBoolean(exception)
        mEmpty = stream.readBoolean(exception)
        attachmentsInfo = stream.readString(exception)
        contactId = stream.readInt(exception)
        mFromName = stream.readString(exception)
        mTalker = if (stream.readBoolean(exception)) AuthorUserModel().unpack(stream, true, exception) as AuthorUserModel else null
        mFromOnlineStatus = if (stream.readBoolean(exception)) OnlineStatusModel().unpack(stream, true, exception) as OnlineStatusModel else null
        reply = if (stream.readBoolean(exception)) MessageModel().unpack(stream, true, exception) else null
        val share = stream.readString(exception)
        shareModel = if (TextUtils.isEmpty(share)) null else ShareModel().apply { setAttributes(JSONObject(share!!)) }
        val size = stream.readInt(exception)
        mAttachments = ArrayList(size)
        for (i in 0 until size) {
            mAttachments.add(AttachModel.factUnpack(stream, exception) as AttachModel)
        }
        mPreparedText = null
        return this
    }

    /** Resets every field; an id of -1 marks a message the server has not confirmed. */
    override fun init() {
        super.init()
        mText = ""
        mFullText = ""
        date = 0
        received = false
        unread = false
        favorite = false
        system = false
        mEmpty = false
        attachmentsInfo = null
        contactId = 0
        mTalker = null
        mFromName = null
        mFromOnlineStatus = null
        reply = null
        shareModel = null
        inGarbage = false
        temporary = false
        error = false
        sending = false
        mPreparedText = null
        mAttachments = ArrayList()
        mExternalAttachments = ArrayList()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)

        /**
         * A message the user is about to send to the contact: sent by the session user, unread by
         * the peer, dated now, with the attachments of the list and the quoted reply. It is stored as
         * temporary (its row, with no id, is not listed again: the site's copy is).
         */
        @JvmStatic
        fun createOutgoing(text: String, attachs: MutableList<*>?, reply: MessageModel?, contact: ContactModel?): MessageModel {
            val message = MessageModel()
            message.mText = text
            attachs?.forEach { if (it is AttachModel) message.mAttachments.add(it) }
            message.reply = reply?.cloneOrNull()?.apply { setReply(true) }
            message.contact = contact
            message.contactId = contact?.outerId ?: 0
            message.author = SpacesChatsApp.instance?.sessionUser?.contact
            message.received = false
            message.unread = true
            message.date = (Date().time / 1000).toInt()
            message.temporary = true
            return message
        }

        @JvmStatic
        fun convertFrom(entity: MessageEntity): MessageModel = MessageConverter.fromEntity(entity)

        // The bodies of MessageTask's kinds 1 to 10 and its default: each changes the message's
        // local state and stores it, or tells the screens about it.

        /** Tells the open screens of a new message: event 0 for a received one, 1 for a sent one. */
        @JvmStatic
        fun registerListeners(message: MessageModel) {
            ListenerRegistry.instance.dispatch(if (message.received) 0 else 1, message)
        }

        @JvmStatic
        fun applyUnreadChange(message: MessageModel) {
            store(message)
        }

        /** Stores the read state and brings the contact's last message up to date. */
        @JvmStatic
        fun applyUnreadAndSync(message: MessageModel) {
            store(message)
            message.contact?.updateLastMessage(true, !message.unread, false)
        }

        /** Asks the conversation screen to answer this message (event 27 with the contact's id). */
        @JvmStatic
        fun sendRecipientAction(message: MessageModel) {
            ListenerRegistry.instance.dispatch(27, message.contact?.outerId ?: 0, message)
        }

        /** Copies the message's plain text. */
        @JvmStatic
        fun requestRawText(message: MessageModel) {
            AppUtils.copyToClipboard(AppUtils.toCharSequence(message.mText).toString(), null)
        }

        @JvmStatic
        fun applyFlagCleared(message: MessageModel) {
            message.temporary = false
            store(message)
        }

        @JvmStatic
        fun restoreStateLocally(message: MessageModel) {
            message.inGarbage = false
            store(message)
        }

        /** Turns the favourite flag over, then shows and stores it (MessageTask2). */
        @JvmStatic
        fun applyFavoriteChange(message: MessageModel) {
            message.favorite = !message.favorite
            MessageTask2(message.outerId, message, message.favorite).run()
        }

        @JvmStatic
        fun applyDeletedState(message: MessageModel) {
            message.inGarbage = true
            store(message)
        }

        @JvmStatic
        fun notifyContactChanged(message: MessageModel) {
            message.contact?.save()
        }

        /** Stores a new message (MessageStoreTask's insert). */
        @JvmStatic
        fun sendMessageAction(message: MessageModel) {
            MessageStoreTask(0, message).run()
        }

        private fun store(message: MessageModel) {
            val entity = message.getEntity() ?: return
            SpacesChatsApp.getDatabase().messageDao().update(entity)
        }
    }
}
