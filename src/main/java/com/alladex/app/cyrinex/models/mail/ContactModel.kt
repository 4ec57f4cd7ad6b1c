/*
 * Models one mail contact and converts it between server JSON, a packed byte stream, a Parcel and
 * database rows. setAttributes and the JsonField annotations fill the fields from JSON. pack and
 * unpack write and read the same fields in one fixed order. getEntity and getGarbageEntity wrap
 * the packed bytes in a row that save stores in one of two tables, chosen by list. The companion
 * holds UI actions, most of them a single ChatApi call or a navigation step. getItemActions builds
 * menu entries that point at those operations, and weakly held listeners are told when the online
 * flag changes.
 */
package com.alladex.app.cyrinex.models.mail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Parcel
import android.os.Parcelable
import android.text.Html
import android.text.TextUtils
import android.util.Log
import app.attach.BufferHandle
import app.attach.ContactAction
import app.attach.ListItem
import app.attach.PackStream
import app.chat.callbacks.ResponseCallback
import app.chat.async.ChatApi
import app.chat.async.ContactTask
import app.contacts.ContactItemView
import app.contacts.ContactSummaryUpdater
import creator.ModelCreator
import app.glue.MediaViewerActivity
import app.listeners.ResultListener
import app.mail.convert.ContactStateListener
import app.mail.convert.JsonCallback
import app.mail.dialog.ContactCallback
import app.responses.ResponseHandler
import app.status.OnlineItemView
import app.crashlytics.store.ContactEntity
import app.store.GarbageEntity
import app.upload.RequestParams
import app.attach.AppUtils
import app.utils.ChatHelpers
import androidx.core.os.bundleOf
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.author.AuthorModel
import com.alladex.app.cyrinex.models.author.AuthorUserModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.Cacheable
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.files.PreviewPictureModel
import com.alladex.app.cyrinex.models.user.OnlineStatusModel
import com.alladex.app.cyrinex.ui.MailActivity
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.regex.Pattern

/**
 * A contact's identity is its outerId combined with searchList, which only tells list 4 apart from
 * every other list. equals and contactHashCode both use this pair, so the same outerId in list 4
 * and in another list gives two unequal models. Nested models are linked by reference: unpack and
 * updateLastMessage point the last message's contact back at this object.
 */
open class ContactModel : BaseModel, OnlineItemView {

    companion object {
        /**
         * CWE_NONE marks a contact with no write restriction. init sets it, and so does setCwe
         * when the JSON carries no can_write_error object.
         */
        const val CWE_NONE: Byte = -1
        const val CWE_BL_MY: Byte = 1
        /**
         * setCwe also falls back to this value when can_write_error has a message but no code.
         */
        const val CWE_TALK: Byte = 6
        const val READ_BY_ME: Byte = 0
        const val READ_BY_PEER: Byte = 1
        const val READ_BY_UNKNOWN: Byte = 2
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)

        /**
         * These are the values compared against the gender byte, which pack and unpack store as
         * one raw byte.
         */
        const val MALE: Byte = 0
        const val FEMALE: Byte = 1

        // A stored contact row as a model, as ContactConverter reads it.
        @JvmStatic
        fun fromEntity(entity: ContactEntity): ContactModel = app.mail.convert.ContactConverter.fromEntity(entity)

        /**
         * When the contact carries a write-error message, that message is shown and nothing else
         * happens. Otherwise the talk chooser opens through MailActivity.setupViewModel, but only
         * from the contacts list or the view pager. From the pager the contact's list number is
         * passed as well. Any other destination, or a context that is not a MailActivity, returns
         * without doing anything.
         */
        fun selectContactRecipient(context: Context, contactModel: ContactModel) {
            if (!TextUtils.isEmpty(contactModel.getCweMessage())) {
                val activity = context as? MediaViewerActivity
                // Html.fromHtml followed by toString drops the markup, so the dialog gets plain
                // text. The -1 and empty string are passed on to showMessageWithLink unchanged.
                activity?.showMessageWithLink(-1, Html.fromHtml(contactModel.getCweMessage().toString(), Html.FROM_HTML_MODE_LEGACY).toString(), "")
            } else {
                val activity = context as? MediaViewerActivity
                val controller = activity?.navController
                val destination = controller?.currentDestination
                if (activity != null && controller != null && destination?.id == R.id.contactsListFragment) {
                    val extraContext = context as? MailActivity ?: return
                    MailActivity.setupViewModel(extraContext, bundleOf(
                        Pair("talk_choose", true),
                        Pair("select", true),
                        Pair("name", contactModel.name),
                        Pair("min_size", 2)
                    ))
                } else {
                    // The second branch rereads the activity and controller, so a null
                    // navController in the first check also ends up here and returns.
                    val otherActivity = context as? MediaViewerActivity ?: return
                    val otherController = otherActivity.navController ?: return
                    val otherDestination = otherController.currentDestination
                    if (otherDestination?.id == R.id.viewPagerFragment) {
                        val extraContext = context as? MailActivity ?: return
                        MailActivity.setupViewModel(extraContext, bundleOf(
                            Pair("talk_choose", true),
                            Pair("select", true),
                            Pair("list", contactModel.list),
                            Pair("name", contactModel.name),
                            Pair("min_size", 2)
                        ))
                    } else return
                }

            }
        }

        /**
         * Mute and unmute differ only in the second flag passed to ChatApi.postContactUpdate.
         */
        fun muteContact(contactModel: ContactModel) {
            ChatApi.postContactUpdate(contactModel, true, true)
        }

        fun unmuteContact(contactModel: ContactModel) {
            ChatApi.postContactUpdate(contactModel, false, true)
        }

        /**
         * rejectContact, approveContact, confirmContact and moveContactToTop differ only in the
         * two numbers passed to ChatApi.updateContactList. The other arguments stay the same.
         */
        fun rejectContact(contactModel: ContactModel) {
            ChatApi.updateContactList(contactModel, 0, 2, true, 0)
        }

        fun approveContact(contactModel: ContactModel) {
            ChatApi.updateContactList(contactModel, 2, 0, true, 0)
        }

        fun confirmContact(contactModel: ContactModel) {
            ChatApi.updateContactList(contactModel, 3, 0, true, 0)
        }

        fun moveContactToTop(contactModel: ContactModel) {
            ChatApi.updateContactList(contactModel, 0, 3, true, 0)
        }

        fun deleteContact(context: Context, contactModel: ContactModel) {
            // The context is passed through SpacesChatsApp.resolveContext before ChatApi.leaveTalk
            // is called. The false flag and null callback are passed as they stand.
            ChatApi.leaveTalk(SpacesChatsApp.resolveContext(context), contactModel, false, null)
        }

        fun hideContact(contactModel: ContactModel) {
            ChatApi.notifyContact(contactModel, true)
        }

        fun replyToContact(context: Context, contactModel: ContactModel) {
            // This requires a MediaViewerActivity context and a non-null lastReceivedMessage. The
            // cast and the !! throw otherwise. The author passed on is built from this contact.
            ChatHelpers.blockMessageAuthor(
                context as MediaViewerActivity,
                contactModel.lastReceivedMessage!!,
                AuthorUserModel(contactModel)
            )
        }

        /**
         * It navigates by a raw destination id with type, contact_id and style arguments. It does
         * nothing when the context is not a MediaViewerActivity or has no navController.
         */
        fun openContactDialog(context: Context, contactModel: ContactModel) {
            val activity = context as? MediaViewerActivity
            activity?.navController?.navigate(2131362637,
                bundleOf(
                    Pair("type", 7),
                    Pair("contact_id", contactModel.outerId),
                    Pair("style", 2132083448)
                ),
                null
            )
        }

        /**
         * The same contact is sent to a different target depending on where the user stands. From
         * the contacts list it goes to contactsMapFragment, and from the view pager to
         * filterPagerFragment. Any other destination does nothing.
         */
        fun openContactChat(context: Context, contactModel: ContactModel) {
            val activity = context as? MediaViewerActivity
            val controller = activity?.navController
            var destination = controller?.currentDestination

            if (activity != null && controller != null && destination?.id == R.id.contactsListFragment) {
                val extraContext = context as? MediaViewerActivity ?: return
                extraContext.navController?.navigate(R.id.contactsMapFragment,
                    bundleOf(
                        Pair("contact", contactModel)
                    ),
                    null
                )

            } else {
                val otherActivity = context as? MediaViewerActivity ?: return
                val otherController = otherActivity.navController ?: return
                destination = otherController.currentDestination
                if (destination?.id == R.id.viewPagerFragment) {
                    val extraContext = context as? MediaViewerActivity ?: return
                    extraContext.navController?.navigate(R.id.filterPagerFragment,
                        bundleOf(
                            Pair("contact", contactModel)
                        ),
                        null
                    )
                }
            }
        }

        // The contact asked of the server again: the answer replaces the stored row and each open
        // contact list shows it in place of the old one.
        fun refreshContact(contactModel: ContactModel) {
            // A null answer from fetchContact changes nothing, so the stored row and the lists
            // keep the old contact.
            ChatApi.fetchContact(contactModel.outerId, contactModel.list) { fresh ->
                if (fresh != null) {
                    // databaseHandler must already be set, or the !! throws inside the callback.
                    // The upsert runs on that handler's thread, not the callback's.
                    app.chat.async.BaseSyncController.databaseHandler!!.post {
                        SpacesChatsApp.getDatabase().getContacts().upsert(fresh.entity)
                    }
                    // Loaders are held weakly. Collected ones are skipped, and each live loader
                    // gets the fresh model on its own handler.
                    for (ref in app.chat.async.ContactListLoader.instances) {
                        val loader = ref.get() ?: continue
                        loader.handler.post { loader.toScreen(fresh) }
                    }
                }
            }
        }

        fun openContactSettings(contactModel: ContactModel) {
            // A ContactCallback built for this contact receives the fetched info.
            ChatApi.fetchContactInfo(contactModel, ContactCallback(contactModel, 0))
        }

    }

    /**
     * The receivers of a talk that has not been created yet. It is null after setAttributes and an
     * empty list after init. A non-empty list makes isUncreatedTalk and isTalk true.
     */
    @JsonField private var mReceivers: List<String>? = null

    /**
     * Only setNew and init write this field. isNew does not read it; it tests outerId instead.
     */
    @JsonField(json = "_new") private var mNew: Boolean = false

    /**
     * outCnt and inCnt are public fields that pack and unpack round-trip. incOut increases outCnt
     * by one.
     */
    @JsonField(json = "out_cnt") @JvmField var outCnt: Int = 0
    @JsonField(json = "in_cnt") @JvmField var inCnt: Int = 0

    @JsonField(json = "fav_cnt") private var favCnt: Int = 0
    @JsonField(json = "_outside") private var isOutside: Boolean = false
    @JsonField(json = "updated") private var updated: Long = 0
    @Cacheable @JsonField(json = "talk_name") @JvmField var talkName: String? = null
    /**
     * A negative user id on a non-external contact is what isTalk treats as a talk. init starts it
     * at -1.
     */
    @JsonField(json = "user_id") private var mUserId: Int = 0
    @Cacheable @JsonField(json = "name") @JvmField var name: String? = null
    @JsonField(json = "author_avatar") @JvmField var avatarForce: String? = null
    @JsonField(json = "external") @JvmField var isExternal: Boolean = false
    @JsonField(json = "new_cnt") @JvmField var newCnt: Int = 0
    /**
     * cweCode comes from can_write_error.code. It is packed as an int and narrowed back to a byte
     * on unpack, so -1 round-trips as -1.
     */
    @JsonField @JvmField var cweCode: Byte = 0
    /**
     * This is the write-error text. getItemActions and selectContactRecipient only test it for
     * emptiness, and setCwe sets it to "" when there is no error.
     */
    @Volatile @JsonField private var mCweMessage: String? = null
    @JsonField @JvmField var mContactType: Int = 0
    /**
     * When isSync is true, the avatar is always the bundled drawable, and requestFriendship offers
     * by outerId instead of by name.
     */
    @JsonField(json = "sync") open var isSync: Boolean = false
    @JsonField(json = "system") @JvmField var isSystem: Boolean = false
    @JsonField(json = "text_addr") private var mTextAddr: String? = null
    /**
     * The raw talk id. getTalkId hides it unless the contact is internal with a negative user id.
     */
    @JsonField(json = "talk_id") private var mTalkId: Int = 0
    @JsonField(json = "mtime") @JvmField var mtime: Int = 0
    @JsonField(json = "blocked") private var mBlocked: Boolean = false
    @JsonField(json = "frozen") private var mFrozen: Boolean = false
    @JsonField(json = "last_time") private var mLastTime: Int = 0
    @JsonField(json = "last_received_msg_id") @JvmField var lastReceivedMessageId: Int = 0
    /**
     * list 4 sends save to the garbage table, changes searchList and therefore equality and hash,
     * and changes what areContentsTheSame compares.
     */
    @JsonField(json = "list") @JvmField var list: Int = 0

    /**
     * This field has no JsonField and is neither packed nor unpacked. It must be set in memory
     * before replyToContact or the reply menu entry can be used.
     */
    @JvmField var lastReceivedMessage: MessageModel? = null
    @JsonField(json = "last_message_widget") @JvmField var lastMessage: MessageModel? = null
    @JsonField(json = "avatar") @JvmField var avatarModel: PreviewPictureModel? = null
    @JsonField(json = "gender") @JvmField var gender: Byte = 0

    /**
     * The subtitle is not packed, so it is lost on every pack and unpack round trip.
     * loadSubtitle's callback is passed this model.
     */
    @JvmField var mTalkSubtitle: String? = null
    @JsonField(json = "online_status") @JvmField var onlineStatus: OnlineStatusModel? = null
    @JsonField(json = "author") @JvmField var author: AuthorModel? = null
    @JsonField(json = "widget") @JvmField var authorWidget: AuthorUserModel? = null
    /**
     * The listeners are held weakly and pruned whenever add, remove or notify walks the list.
     * notify expects every entry to be a ContactItemView.
     */
    private val mOnContactStateChangedListeners = ArrayList<WeakReference<ContactStateListener>>()

    // The getters and setters below under the property names their callers use.
    val entity: ContactEntity
        /**
         * The explicit JVM names keep these property accessors from clashing with the getX/setX
         * functions of the same JVM signature declared further down.
         */
        @JvmName("entityValue") get() = getEntity()
    val garbageEntity: GarbageEntity
        @JvmName("garbageEntityValue") get() = getGarbageEntity()
    /**
     * The setter converts any CharSequence to a String, so spans are dropped before it is stored.
     */
    var cweMessage: CharSequence?
        @JvmName("cweMessageValue") get() = getCweMessage()
        @JvmName("assignCweMessage") set(value) {
            setCweMessage(value?.toString())
        }
    /**
     * The getter returns a fresh copy, so changing it does not touch mReceivers.
     */
    var receivers: Set<String>?
        @JvmName("receiversValue") get() = getReceivers()
        @JvmName("assignReceivers") set(value) {
            setReceivers(value)
        }
    val talkId: Int
        @JvmName("talkIdValue") get() = getTalkId()
    val talkSubtitle: String?
        @JvmName("talkSubtitleValue") get() = getTalkSubtitle()
    val textAddr: String?
        @JvmName("textAddrValue") get() = getTextAddr()
    val lastTime: Int
        @JvmName("lastTimeValue") get() = getLastTime()
    var userId: Int
        @JvmName("userIdValue") get() = mUserId
        @JvmName("assignUserId") set(value) {
            mUserId = value
        }
    val isTalk: Boolean
        @JvmName("talkFlag") get() = isTalk()
    // The flags in the property form the callers read (and, for isNew, write) them by.
    var isNew: Boolean
        @JvmName("newFlag") get() = isNew()
        @JvmName("assignNewFlag") set(value) {
            setNew(value)
        }
    val isOnline: Boolean
        @JvmName("onlineFlag") get() = isOnline()
    val isUncreatedTalk: Boolean
        @JvmName("uncreatedTalkFlag") get() = isUncreatedTalk()

    constructor() : super()

    /**
     * Each constructor computes userHash from contactHashCode only when the super constructor left
     * it at 0. A hash restored along with the data is kept as it is. A null stream throws at the
     * !!.
     */
    constructor(stream: PackStream?, exception: Boolean) : super(stream!!, exception) {
        if (userHash == 0) {
            userHash = contactHashCode()
        }
    }

    constructor(parcel: Parcel) : super(parcel) {
        if (userHash == 0) {
            userHash = contactHashCode()
        }
    }

    constructor(attributes: String?) : super(attributes) {
        if (userHash == 0) {
            userHash = contactHashCode()
        }
    }

    /**
     * Receivers are cleared before the attributes are applied. This makes a JSON-built contact
     * count as a talk only when it has a negative user id, and never through leftover receivers.
     */
    constructor(attributes: JSONObject) : this() {
        mReceivers = null
        setAttributes(attributes)
        if (userHash == 0) {
            userHash = contactHashCode()
        }
    }

    /**
     * The session key is added under the name CK.
     */
    private fun getDefaultRequestParams(): RequestParams {
        val requestParams = RequestParams()
        AppUtils.putSessionKey(SpacesChatsApp.instance, requestParams, "CK")
        return requestParams
    }

    /**
     * Walks the weak list, removing collected entries. Each live listener is cast to
     * ContactItemView and refreshed through a posted ContactSummaryUpdater, but only if it still
     * shows this exact object. A view that has been recycled to another contact is skipped.
     */
    private fun notifyOnContactStateChangedListeners() {
        val iterator = mOnContactStateChangedListeners.iterator()
        while (iterator.hasNext()) {
            val listener = iterator.next().get()
            if (listener == null) {
                iterator.remove()
            } else {
                val itemView = listener as ContactItemView
                if (itemView.contact === this) {
                    itemView.post(ContactSummaryUpdater(itemView, 1))
                }
            }
        }
    }

    private fun setLastMessage(message: MessageModel?): ContactModel {
        lastMessage = message
        return this
    }

    private fun setNewCnt(cnt: Int): ContactModel {
        newCnt = cnt
        return this
    }

    // The read tasks' name for setting the new-message count.
    fun setNewCnt_2(cnt: Int): ContactModel = setNewCnt(cnt)

    /**
     * Duplicate registration is checked by identity, so the same listener added twice is stored
     * once. Collected entries found along the way are dropped.
     */
    fun addOnContactStateChangedListener(listener: ContactStateListener) {
        val iterator = mOnContactStateChangedListeners.iterator()
        while (iterator.hasNext()) {
            val existingListener = iterator.next().get()
            if (existingListener == null) {
                iterator.remove()
            } else if (existingListener === listener) {
                return
            }
        }
        mOnContactStateChangedListeners.add(WeakReference(listener))
    }

    /**
     * Sorts by mtime, newest first. Example: this.mtime 200 against another at 100 gives -1, so
     * this comes first. Equal mtime gives 0, and any non-ContactModel gives -1.
     */
    override fun compareTo(another: SortedModel?): Int {
        return if (another !is ContactModel) {
            -1
        } else when {
            another.mtime == this.mtime -> 0
            another.mtime > this.mtime -> 1
            else -> -1
        }
    }

    /**
     * Synced contacts always get the bundled drawable. It is decoded with scaling off, so it keeps
     * its pixel size instead of being scaled for screen density. An empty avatarForce gets the
     * same drawable decoded normally. Otherwise the URL is loaded, falling back to that drawable
     * when loadBitmap returns null.
     */
    fun getAvatarBitmap(): Bitmap? {
        return if (isSync()) {
            BitmapFactory.decodeResource(SpacesChatsApp.instance!!.resources, 2131231116,
                BitmapFactory.Options().apply {
                    inScaled = false
                    inDensity = 1
                })
        } else if (TextUtils.isEmpty(avatarForce)) {
            BitmapFactory.decodeResource(SpacesChatsApp.instance!!.resources, 2131231116)
        } else {
            SpacesChatsApp.loadBitmap(avatarForce) ?: BitmapFactory.decodeResource(SpacesChatsApp.instance!!.resources, 2131231116)
        }
    }

    /**
     * The row id is outerId, the table number comes from the session user (0 when there is none),
     * and the data is the packed model. When pack throws, the error is logged and the row is
     * returned without data. The buffer goes back to buffersStorage in every case.
     */
    fun getEntity(): ContactEntity {
        val contactEntity = ContactEntity()
        contactEntity.id = outerId.toLong()
        contactEntity.tableNumber = SpacesChatsApp.instance!!.getSessionUser()?.getMailTableNumber() ?: 0
        contactEntity.type = mContactType
        contactEntity.mtime = mtime
        val stream = buffersStorage.obtain(getObjectSize())
        try {
            pack(stream!!)
            contactEntity.data = stream.toByteArray()
        } catch (e: Exception) {
            Log.e("ERROR", "ERROR, WHILE MAKE CONTACT ENTITY " + e)
        } finally {
            buffersStorage.release(stream)
        }
        return contactEntity
    }

    /**
     * This mirrors getEntity for the garbage table, with one difference: a missing session user
     * throws here instead of giving table number 0.
     */
    fun getGarbageEntity(): GarbageEntity {
        val garbageEntity = GarbageEntity()
        garbageEntity.id = outerId.toLong()
        garbageEntity.tableNumber = SpacesChatsApp.instance!!.getSessionUser()!!.getMailTableNumber()
        garbageEntity.type = mContactType
        garbageEntity.mtime = mtime
        val stream = buffersStorage.obtain(getObjectSize())
        try {
            pack(stream!!)
            garbageEntity.data = stream.toByteArray()
        } catch (e: Exception) {
            Log.e("ERROR", "ERROR, WHILE MAKE CONTACT ENTITY " + e)
        } finally {
            buffersStorage.release(stream)
        }
        return garbageEntity
    }

    /**
     * Builds the menu entries for this contact in the list given by listFrom. A new contact
     * (outerId <= 0) gets none. Entries are appended in the order of the checks below, so that
     * order is the menu order. Example: a talk that is neither system nor external and has no
     * write error, in list 0, gets ids 10, 11, 0, 9, 3 and 5.
     */
    fun getItemActions(listFrom: Int, context: Context): List<ListItem> {
        val items = ArrayList<ListItem>()
        if (isNew()) {
            return items
        }
        // The two talk entries need an empty write-error message and are left out of list 4.
        if (isTalk() && TextUtils.isEmpty(getCweMessage()) && listFrom != 4) {
            items.add(ListItem().apply {
                id = 10
                text = SpacesChatsApp.getResString(2132018348)
                priority = 2131231209
                flags = 2131099880
                action = ContactTask(this@ContactModel, 2)
            })
            items.add(ListItem().apply {
                id = 11
                text = SpacesChatsApp.getResString(2132017968)
                priority = 2131231224
                flags = 2131099880
                action = ContactAction(context, this@ContactModel, 2)
            })
        }
        // A missing session user is treated as user id 0 here, so this only excludes the contact
        // whose id equals the current user's. The entry is offered only in lists 0 and 6.
        if (!isTalk() && !isSystem && !isExternal && getUserId() != (SpacesChatsApp.instance!!.getSessionUser()?.getUserId() ?: 0) && (listFrom == 0 || listFrom == 6) && TextUtils.isEmpty(getCweMessage())) {
            items.add(ListItem().apply {
                id = 13
                text = SpacesChatsApp.getResString(2132017308)
                priority = 2131231195
                flags = 2131099880
                action = ContactAction(this@ContactModel, context, 3)
            })
        }
        // System contacts never get entry 0. Talks get it only while they have no write error.
        if (!isSystem && (!isTalk() || TextUtils.isEmpty(getCweMessage()))) {
            items.add(ListItem().apply {
                id = 0
                text = SpacesChatsApp.getResString(2132017363)
                priority = 2131231050
                flags = 2131099880
                action = ContactAction(context, this@ContactModel, 4)
            })
        }
        if (isTalk() && TextUtils.isEmpty(getCweMessage()) && (listFrom == 0 || listFrom == 6)) {
            items.add(ListItem().apply {
                id = 9
                text = SpacesChatsApp.getResString(2132017893)
                priority = 2131231119
                flags = 2131099880
                action = ContactAction(context, this@ContactModel, 5)
            })
        }
        // The else means list 2 gets entry 2 only when the first condition fails. In list 2 it
        // always fails, because that condition needs list 0 or 6.
        if ((listFrom == 0 || listFrom == 6) && isExternal && !isSync()) {
            items.add(ListItem().apply {
                id = 1
                text = SpacesChatsApp.getResString(2132018395)
                priority = 2131231214
                flags = 2131099880
                action = ContactTask(this@ContactModel, 8)
            })
        } else if (listFrom == 2) {
            items.add(ListItem().apply {
                id = 2
                text = SpacesChatsApp.getResString(2132017791)
                flags = 2131099880
                priority = 2131231135
                action = ContactTask(this@ContactModel, 9)
            })
        }
        // Lists 0, 6 and 2 get entry 3, and list 3 gets entry 4 instead. Other lists get neither.
        if (listFrom == 0 || listFrom == 6 || listFrom == 2) {
            items.add(ListItem().apply {
                id = 3
                text = SpacesChatsApp.getResString(2132018387)
                flags = 2131099880
                priority = 2131231061
                action = ContactTask(this@ContactModel, 3)
            })
        } else if (listFrom == 3) {
            items.add(ListItem().apply {
                id = 4
                text = SpacesChatsApp.getResString(2132017787)
                flags = 2131099880
                priority = 2131231135
                action = ContactTask(this@ContactModel, 4)
            })
        }
        // This needs lastReceivedMessage to be set, and a cweCode other than CWE_BL_MY. Without
        // that message, replyToContact, which this action presumably reaches, would throw.
        if (lastReceivedMessage != null && !isTalk() && !isExternal && !isSystem && getUserId() != (SpacesChatsApp.instance!!.getSessionUser()?.getUserId() ?: 0) && cweCode != 1.toByte() && listFrom != 4) {
            items.add(ListItem().apply {
                id = 8
                priority = 2131231214
                flags = 2131099880
                text = SpacesChatsApp.getResString(2132018388)
                action = ContactAction(context, this@ContactModel, 1)
            })
        }
        // The trash entry is for the regular lists. In list 4 it is replaced by entries 6 and 7.
        if (listFrom == 0 || listFrom == 6 || listFrom == 2 || listFrom == 3) {
            items.add(ListItem().apply {
                id = 5
                text = SpacesChatsApp.getResString(R.string.contact_to_trash)
                flags = 2131100608
                priority = 2131231133
                action = ContactTask(this@ContactModel, 5)
            })
        } else if (listFrom == 4) {
            items.add(ListItem().apply {
                id = 6
                text = SpacesChatsApp.getResString(2132018231)
                flags = 2131099880
                priority = 2131231135
                action = ContactTask(this@ContactModel, 6)
            })
            getDefaultRequestParams().add("method", "eraseContacts")
            items.add(ListItem().apply {
                id = 7
                text = SpacesChatsApp.getResString(2132017578)
                flags = 2131100608
                priority = 2131231201
                action = ContactTask(this@ContactModel, 7)
            })
        }
        return items
    }

    /**
     * Identity here is a name comparison. This throws when there is no session user.
     */
    fun isMe(): Boolean {
        return SpacesChatsApp.instance!!.getSessionUser()!!.getName() == name
    }

    /**
     * Non-talks return at once without a request. A talk sends its outerId, and the result is
     * handed to ResponseCallback with this model and onSuccess.
     */
    fun loadSubtitle(onSuccess: Runnable) {
        if (!isTalk()) {
            return
        }
        val requestParams = RequestParams()
        requestParams.add("Contact", outerId)
        val request = e_2.L(e_2.t("api/mail"), "getTalkSubtitle", requestParams)
        request.successCallback = ResponseCallback(this, 16, onSuccess)
        request.errorCallback = JsonCallback.INSTANCE
        request.exec()
    }

    /**
     * Removes the first entry with the same identity and stops. Collected entries before it are
     * pruned as well.
     */
    fun removeOnContactStateChangedListener(listener: ContactStateListener) {
        val iterator = mOnContactStateChangedListeners.iterator()
        while (iterator.hasNext()) {
            val existingListener = iterator.next().get()
            if (existingListener == null) {
                iterator.remove()
            } else if (existingListener === listener) {
                iterator.remove()
                break
            }
        }
    }

    /**
     * A synced contact is offered by outerId through syncOffer. Any other contact is offered by
     * name through offer, where a null name throws. Both the success and the error handler pass an
     * Int code to listener.
     */
    open fun requestFriendship(message: String, listener: ResultListener) {
        val requestParams = RequestParams()
        requestParams.add("CK", SpacesChatsApp.instance!!.getSessionKey())
        requestParams.add("message", message)
        val paramValue: Any
        val paramName: String
        if (isSync()) {
            paramValue = outerId
            paramName = "Contact"
        } else {
            paramValue = name!!
            paramName = "user"
        }
        requestParams.add(paramName, paramValue)
        val method = if (isSync()) "syncOffer" else "offer"
        val request = e_2.L(e_2.t("api/friends"), method, requestParams)
        request.successCallback = ResponseHandler(27) { listener(it as Int) }
        request.errorCallback = ResponseHandler(28) { listener(it as Int) }
        request.exec()
    }

    fun setAvatar(avatar: String?): ContactModel {
        avatarForce = avatar
        return this
    }

    fun setExternal(external: Boolean): ContactModel {
        isExternal = external
        return this
    }

    /**
     * Writes BaseModel's part first, then this model's fields in a fixed order that unpack reads
     * back in exactly the same order. Any added or moved field must change in both methods. Each
     * nested model is preceded by a presence boolean. lastReceivedMessage and mTalkSubtitle are
     * not written.
     */
    override fun pack(stream: PackStream, constructor: Int): ContactModel {
        super.pack(stream, constructor)
        try {
            stream.writeString(name)
            stream.writeInt(mUserId)
            stream.writeString(avatarForce)
            stream.writeInt(favCnt)
            stream.writeInt(inCnt)
            stream.writeInt(outCnt)
            stream.writeInt(newCnt)
            // the gender is written as a single raw byte
            val gender = this.gender
            // The stream must be a BufferHandle, or the cast throws. In a size-only pass
            // (justCalc) the byte is counted by raising length instead of being written, so
            // computed sizes stay in step with real writes.
            val handle = stream as BufferHandle
            try {
                if (!handle.justCalc) {
                    handle.buffer.put(gender)
                } else {
                    handle.length++
                }
            } catch (e: Exception) {
                Log.e("ByteBufferDesc", "write byte error")
            }
            stream.writeBoolean(isExternal)
            stream.writeBoolean(isSystem)
            stream.writeBoolean(mBlocked)
            stream.writeBoolean(mFrozen)
            stream.writeLong(updated)
            stream.writeString(mCweMessage)
            stream.writeInt(cweCode.toInt())
            stream.writeBoolean(isSync())
            stream.writeString(mTextAddr)
            stream.writeInt(mLastTime)
            stream.writeInt(list)
            stream.writeInt(lastReceivedMessageId)
            // The value written is whatever getTalkName returns after getHtml, not the raw
            // talkName field.
            stream.writeString(getTalkName())
            stream.writeInt(mTalkId)
            if (lastMessage == null) {
                stream.writeBoolean(false)
            } else {
                stream.writeBoolean(true)
                lastMessage!!.pack(stream, 1)
            }
            if (avatarModel == null) {
                stream.writeBoolean(false)
            } else {
                stream.writeBoolean(true)
                avatarModel!!.pack(stream)
            }
            if (onlineStatus == null) {
                stream.writeBoolean(false)
            } else {
                stream.writeBoolean(true)
                onlineStatus!!.pack(stream)
            }
            if (author == null) {
                stream.writeBoolean(false)
            } else {
                stream.writeBoolean(true)
                author!!.pack(stream)
            }
            if (authorWidget == null) {
                stream.writeBoolean(false)
            } else {
                stream.writeBoolean(true)
                authorWidget!!.pack(stream)
            }
        } catch (e: Exception) {
            Log.e("ERROR", e.toString())
            // The exception is rethrown after logging, so a failed pack reaches the caller.
            // getEntity catches it and stores a row without data.
            throw e
        }
        return this
    }

    open fun assignAvatar(value: String) {
        avatarForce = value
    }

    fun assignExternal(external: Boolean) {
        isExternal = external
    }

    fun assignLastMessage(message: MessageModel?) {
        lastMessage = message
    }

    fun assignNewCnt(cnt: Int) {
        newCnt = cnt
    }

    /**
     * Reads what pack wrote, in the same order. With exception false, a failure among the flat
     * fields is logged and the remaining flat fields keep their previous values. The nested models
     * after that block are still read from wherever the stream now stands.
     */
    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): ContactModel {
        super.unpack(stream, readConstructor, exception)
        try {
            name = stream.readString(exception)
            mUserId = stream.readInt(exception)
            avatarForce = stream.readString(exception)
            favCnt = stream.readInt(exception)
            inCnt = stream.readInt(exception)
            outCnt = stream.readInt(exception)
            newCnt = stream.readInt(exception)
            // the gender is read as a single raw byte
            val handle = stream as BufferHandle
            val readGender: Byte = try {
                handle.buffer.get()
            } catch (e: Exception) {
                if (exception) {
                    throw RuntimeException("read byte error", e)
                }
                Log.e("ByteBufferDesc", "read byte error")
                0
            }
            gender = readGender
            isExternal = stream.readBoolean(exception)
            isSystem = stream.readBoolean(exception)
            mBlocked = stream.readBoolean(exception)
            mFrozen = stream.readBoolean(exception)
            updated = stream.readLong(exception)
            mCweMessage = stream.readString(exception)
            cweCode = stream.readInt(exception).toByte()
            setSync(stream.readBoolean(exception))
            mTextAddr = stream.readString(exception)
            mLastTime = stream.readInt(exception)
            list = stream.readInt(exception)
            lastReceivedMessageId = stream.readInt(exception)
            talkName = stream.readString(exception)
            mTalkId = stream.readInt(exception)
        } catch (e: Exception) {
            Log.e("ERROR", "bad unpack " + e)
            if (exception) {
                throw e
            }
        }

        // The unpacked last message is linked back to this contact. When it carries a sender name,
        // this contact's author is replaced by one built from that name and online status. A
        // packed author read further down overwrites it again.
        if (stream.readBoolean(exception)) {
            val message = MessageModel().unpack(stream, true, exception)
            message.contact = this
            lastMessage = message
            if (!TextUtils.isEmpty(message.getMFromName())) {
                val contact = lastMessage?.contact
                if (contact != null) {
                    contact.author = AuthorUserModel().apply {
                        mOnlineStatus = lastMessage?.getMFromOnlineStatus()
                        name = lastMessage?.getMFromName().orEmpty()
                    }
                }
            }
        }
        if (stream.readBoolean(exception)) {
            avatarModel = PreviewPictureModel().unpack(stream, true, exception)
        }
        if (stream.readBoolean(exception)) {
            onlineStatus = OnlineStatusModel().unpack(stream, true, exception)
        }
        if (stream.readBoolean(exception)) {
            author = AuthorUserModel().unpack(stream, true, exception)
        }
        if (stream.readBoolean(exception)) {
            authorWidget = AuthorUserModel().unpack(stream, true, exception)
        }
        return this
    }

    /**
     * The query string is cut from avatar.previewURL. Example: a.jpg?w=100 becomes a.jpg. The
     * result goes into avatarForce and back into the JSON as author_avatar, so the generic mapping
     * in super.setAttributes sees the same stripped value. A missing avatar object or previewURL
     * throws JSONException, which is ignored, and the avatar is left as it was.
     */
    override fun setAttributes(json: JSONObject): ContactModel {
        mReceivers = null
        try {
            val avatarString = json.getJSONObject("avatar").getString("previewURL")
            val pattern = Pattern.compile("\\?.*$")
            val matcher = pattern.matcher(avatarString)

            val avatarUrl = matcher.replaceFirst("")
            this.avatarForce = avatarUrl
            json.put("author_avatar", avatarUrl)
        } catch (e: JSONException) {}
        super.setAttributes(json)
        // setCwe runs after the generic mapping, so its write-error values are the ones that end
        // up stored.
        setCwe(json)
        try {
            // The author is built only when online_status is present. It runs after
            // super.setAttributes, so it copies the freshly mapped id, status, name and blocked
            // and frozen flags.
            if (json.has("online_status")) {
                author = AuthorUserModel().apply {
                    mId = this@ContactModel.mUserId
                    mOnlineStatus = this@ContactModel.onlineStatus
                    name = this@ContactModel.name.orEmpty()
                    isBlocked = this@ContactModel.isBlocked()
                    isFrozen = this@ContactModel.isFrozen()
                }
            }
        } catch (e: JSONException) {

        }
        return this
    }

    /**
     * Returns the cached userHash when one is set. Otherwise the value is outerId * 27 +
     * searchList + 27. Example: outerId 10 gives 297 outside list 4 and 301 in list 4. An outerId
     * of -1 falls back to super.hashCode().
     */
    fun contactHashCode(): Int {
        if (userHash != 0) {
            return userHash
        }
        return if (outerId != -1) outerId * 27 + searchList + 27 else super.hashCode()
    }

    private fun decNew(): ContactModel {
        newCnt--
        return this
    }

    /**
     * Reduces list to 4 for list 4 and to 0 for every other value. equals and the hash use it to
     * separate the list-4 copy of a contact.
     */
    private val searchList: Int
        get() = if (list != 4) 0 else 4

    /**
     * A missing or null can_write_error gives an empty message and CWE_NONE. An object without a
     * code gives code 6. An object without a message throws before either field is written; the
     * exception is swallowed and both fields keep their earlier values.
     */
    private fun setCwe(attributes: JSONObject): ContactModel {
        try {
            if (attributes.has("can_write_error") && !attributes.isNull("can_write_error")) {
                val cwe = attributes.getJSONObject("can_write_error")
                mCweMessage = cwe.getString("message")
                cweCode = cwe.optInt("code", 6).toByte()
            } else {
                mCweMessage = ""
                cweCode = CWE_NONE
            }
        } catch (ignore: JSONException) {
        }
        return this
    }

    /**
     * Used to tell whether a list row needs redrawing. Only mtime, last message, avatar model,
     * author widget, newCnt and list are compared; a name or status change alone counts as the
     * same.
     */
    override fun areContentsTheSame(o: Any): Boolean {
        if (o !is ContactModel) {
            return false
        }
        return mtime == o.mtime &&
                (lastMessage == null) == (o.lastMessage == null) &&
                (lastMessage == null
                        || lastMessage == o.lastMessage) &&
                (avatarModel == null && o.avatarModel == null
                        || avatarModel != null && avatarModel == o.avatarModel) &&
                (authorWidget == null && o.authorWidget == null
                        || authorWidget != null && authorWidget == o.authorWidget) &&
                newCnt == o.newCnt &&
                list == o.list
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Equal only when BaseModel's equality holds and both contacts fall on the same side of list
     * 4.
     */
    override fun equals(other: Any?): Boolean {
        return other is ContactModel &&
                (super.equals(other) && searchList == other.searchList)
    }

    fun generateLayout() {}

    fun getAuthor(): AuthorModel? {
        return author
    }

    fun getAuthorWidget(): AuthorUserModel? {
        return authorWidget
    }

    open var avatar: String get() {
        return if (isSync()) {
            "drawable://2131231116"
        } else avatarForce!!
    }
        set(value) { avatarForce = value }

    fun getAvatarForce(): String? {
        return avatarForce
    }

    fun getAvatarModel(): PreviewPictureModel? {
        return avatarModel
    }

    fun getCweCode(): Byte {
        return cweCode
    }

    fun getCweMessage(): CharSequence? {
        return mCweMessage
    }

    fun getFavCnt(): Int {
        return favCnt
    }

    fun getGender(): Byte {
        return gender
    }

    fun getInCnt(): Int {
        return inCnt
    }

    fun getLastMessage(): MessageModel? {
        return lastMessage
    }

    fun getLastReceivedMessage(): MessageModel? {
        return lastReceivedMessage
    }

    fun getLastReceivedMessageId(): Int {
        return lastReceivedMessageId
    }

    fun getLastTime(): Int {
        return mLastTime
    }

    fun getList(): Int {
        return list
    }

    fun getMContactType(): Int {
        return mContactType
    }

    fun getMtime(): Int {
        return mtime
    }

    fun getName(): String? {
        return name
    }

    override fun getNameForMultiCheck(): String {
        return "contacts"
    }

    fun getNewCnt(): Int {
        return newCnt
    }

    fun getOnlineStatus(): OnlineStatusModel? {
        return onlineStatus
    }

    fun getOutCnt(): Int {
        return outCnt
    }

    /**
     * Returns a copy, so callers cannot change mReceivers through it. A null list gives an empty
     * set.
     */
    fun getReceivers(): Set<String> {
        return HashSet(mReceivers ?: ArrayList())
    }

    /**
     * Returns the talk id only for an internal contact with a negative user id. An external
     * contact or a non-negative user id gives 0, even for an uncreated talk. Example: userId -5
     * and not external returns mTalkId.
     */
    fun getTalkId(): Int {
        return if (isExternal || getUserId() >= 0) 0 else mTalkId
    }

    fun getTalkName(): String {
        return getHtml("talkName").toString()
    }

    fun getTalkSubtitle(): String? {
        return mTalkSubtitle
    }

    /**
     * Falls back to name when no text address is set or it is empty.
     */
    fun getTextAddr(): String? {
        return if (TextUtils.isEmpty(mTextAddr)) name else mTextAddr
    }

    fun getUpdated(): Long {
        return updated
    }

    override fun getUserId(): Int {
        return mUserId
    }

    fun incOut(): ContactModel {
        outCnt++
        return this
    }

    /**
     * With mUserId -1 and isExternal false after init, a fresh model reports isTalk as true until
     * a user id of 0 or more is set. Receivers become an empty list, not null.
     */
    override fun init() {
        super.init()
        mUserId = -1
        name = ""
        avatarForce = ""
        favCnt = 0
        inCnt = 0
        outCnt = 0
        newCnt = 0
        lastMessage = null
        mNew = false
        isOutside = false
        isExternal = false
        updated = 0
        mCweMessage = ""
        cweCode = CWE_NONE
        setSync(false)
        mTextAddr = ""
        mContactType = 0
        mReceivers = ArrayList()
        mTalkId = -1
        avatarModel = null
        mTalkSubtitle = ""
        onlineStatus = null
        author = null
        authorWidget = null
        talkName = ""
    }

    override fun inlineToString(): String {
        return name ?: ""
    }

    fun isBlocked(): Boolean {
        return mBlocked
    }

    fun isExternal(): Boolean {
        return isExternal
    }

    fun isFrozen(): Boolean {
        return mFrozen
    }

    /**
     * A contact is new while it has no server id, that is, while outerId is 0 or less.
     */
    fun isNew(): Boolean {
        return outerId <= 0
    }

    fun isOnline(): Boolean {
        return onlineStatus != null && onlineStatus!!.isOnline
    }

    fun isOutside(): Boolean {
        return isOutside
    }

    @JvmName("syncFlag") fun isSync(): Boolean {
        return isSync
    }

    fun isSystem(): Boolean {
        return isSystem
    }

    /**
     * A contact is a talk when it is internal with a negative user id, or when it has receivers
     * waiting for an uncreated talk.
     */
    fun isTalk(): Boolean {
        return if (!isExternal && getUserId() < 0) {
            true
        } else {
            isUncreatedTalk()
        }
    }

    fun isUncreatedTalk(): Boolean {
        return mReceivers != null && !mReceivers!!.isEmpty()
    }

    /**
     * Resets the unread count and the last message's unread flag in memory only. Nothing is saved.
     */
    fun read(): ContactModel {
        setNewCnt(0)
        if (lastMessage != null) {
            lastMessage!!.isUnread = false
        }
        return this
    }

    override fun readFromParcel(source: Parcel) {
        super.readFromParcel(source)
    }

    /**
     * list 4 inserts into the garbage table, and every other list goes through the contact table's
     * save. Any exception is logged and reported as false.
     */
    override fun save(): Boolean {
        return try {
            if (list == 4) {
                SpacesChatsApp.getDatabase().garbageDao().insert(getGarbageEntity())
            } else {
                SpacesChatsApp.getDatabase().contactDao().save(getEntity())
            }
            true
        } catch (e: Exception) {
            Log.e("ERROR", "CONTACT SAVE ERROR $e")
            false
        }
    }

    fun setAuthor(author: AuthorModel?) {
        this.author = author
    }

    fun setAuthorWidget(authorWidget: AuthorUserModel?) {
        this.authorWidget = authorWidget
    }

    fun setAvatarForce(avatarForce: String?) {
        this.avatarForce = avatarForce
    }

    /**
     * This writes list, not mContactType; setMContactType is the setter for mContactType.
     */
    fun setContactType(contactType: Int) {
        list = contactType
    }

    fun setCweCode(cweCode: Byte) {
        this.cweCode = cweCode
    }

    fun setCweMessage(cweMessage: String?) {
        mCweMessage = cweMessage
    }

    fun setFavCnt(favCnt: Int) {
        this.favCnt = favCnt
    }

    fun setGender(gender: Byte) {
        this.gender = gender
    }

    fun setInCnt(inCnt: Int) {
        this.inCnt = inCnt
    }

    fun setLastReceivedMessage(lastReceivedMessage: MessageModel?) {
        this.lastReceivedMessage = lastReceivedMessage
    }

    fun setLastReceivedMessageId(lastReceivedMessageId: Int) {
        this.lastReceivedMessageId = lastReceivedMessageId
    }

    /**
     * Writes only when the value changes. Nothing else is triggered either way.
     */
    override fun setLastTime(lastTime: Int) {
        if (mLastTime != lastTime) {
            mLastTime = lastTime
        }
    }

    fun setList(list: Int) {
        this.list = list
    }

    fun setMContactType(contactType: Int) {
        mContactType = contactType
    }

    fun setMtime(mtime: Int) {
        this.mtime = mtime
    }

    fun setName(name: String?) {
        this.name = name
    }

    fun setNew(mNew: Boolean): ContactModel {
        this.mNew = mNew
        return this
    }

    /**
     * Does nothing without an onlineStatus. Listeners are notified only when the flag actually
     * flips, so repeating the same value causes no redraws.
     */
    override fun setOnline(online: Boolean) {
        if (onlineStatus != null && online != onlineStatus!!.isOnline) {
            onlineStatus?.isOnline = online
            notifyOnContactStateChangedListeners()
        }
    }

    fun setOutCnt(outCnt: Int) {
        this.outCnt = outCnt
    }

    fun setOutside(outside: Boolean) {
        isOutside = outside
    }

    /**
     * Stores a copy. A null argument gives an empty list, which makes isUncreatedTalk false.
     */
    fun setReceivers(receivers: Set<String>?) {
        mReceivers = ArrayList(receivers ?: ArrayList())
    }

    @JvmName("assignSync") fun setSync(sync: Boolean) {
        isSync = sync
    }

    fun setSystem(system: Boolean) {
        isSystem = system
    }

    fun setTalkName(talkName: String?) {
        this.talkName = talkName
    }

    fun setTextAddr(textAddr: String?) {
        mTextAddr = textAddr
    }

    fun setUpdated(updated: Long) {
        this.updated = updated
    }

    fun setUserId(mUserId: Int): ContactModel {
        this.mUserId = mUserId
        return this
    }

    /**
     * Builds a plain ContactModel from this one, even when called on a subclass. outerId and the
     * user id are copied explicitly after mergeAttributesFrom.
     */
    open fun toContact(): ContactModel {
        val contact = ContactModel()
        contact.mergeAttributesFrom(this)
        contact.outerId = outerId
        contact.setUserId(getUserId())
        return contact
    }

    /**
     * Loads the newest stored message for outerId and links it to this contact, marking it read
     * when setRead is set. With delete set, newCnt drops by one if the previous last message was
     * unread. mtime becomes the new message's date, or 0 when none is stored. The row is saved
     * only when save is set and the last message actually changed.
     */
    fun updateLastMessage(save: Boolean, setRead: Boolean, delete: Boolean) {
        val messageModel: MessageModel? = SpacesChatsApp.getDatabase().messageDao().getLastByContact(outerId)?.let {
            MessageModel.convertFrom(it).apply {
                contact = this@ContactModel
                if (setRead) isUnread = false
            }
        }

        // The previous last message is captured before setLastMessage replaces it. Both the
        // unread-count check and the change check need the old value.
        val lastMessage = lastMessage
        if (delete && lastMessage != null && lastMessage.isUnread) {
            decNew()
        }
        this.mtime = messageModel?.getDate() ?: 0
        setLastMessage(messageModel)
        if (save) {
            // Both null, or equal in content, means nothing changed, so the save is skipped. mtime
            // and lastMessage have already been updated in memory at this point.
            if (lastMessage == null && messageModel == null || lastMessage != null && messageModel != null && lastMessage.areContentsTheSame(
                    messageModel
                )
            ) {
                return
            }
            this.save()
        }
    }

}
