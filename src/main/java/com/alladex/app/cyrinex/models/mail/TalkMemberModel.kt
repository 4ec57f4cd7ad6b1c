/*
 * Holds one member of a mail talk: name, avatar, last visit, gender, grant, delete right, online
 * status and sort values. Fields are filled from JSON through the @JsonField annotations and
 * setAttributes, written out by pack and read back by unpack, and shown through display as a
 * MemberView. pack and unpack must handle the same fields in the same order: six scalars, a
 * counted list of sort values, then a presence flag before each of the optional avatar and online
 * status. init creates the sort-value list, which compareTo, pack and unpack dereference with !!.
 */
package com.alladex.app.cyrinex.models.mail

import android.content.Context
import android.os.Parcelable
import android.text.TextUtils
import android.view.View

import app.attach.PackStream

import app.contacts.MemberView

import creator.ModelCreator

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.Cacheable
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.files.PreviewPictureModel
import com.alladex.app.cyrinex.models.user.OnlineStatusModel

import logging.Logger2

import org.json.JSONException
import org.json.JSONObject

class TalkMemberModel : BaseModel() {

    /**
     * Filled from the JSON "id" key; init sets it to -1, which compareTo treats as having no id.
     */
    @JsonField(json = "id")
    private var outerId: Int = 0
    override fun getOuterId(): Int = outerId
    override fun setOuterId(value: Int) { outerId = value }

    @JsonField(json = "avatar")
    var avatar: PreviewPictureModel? = null
        private set

    /**
     * The field is looked up by the string "mName", so renaming that field means changing this
     * literal too.
     */
    // The member rows read the name as a property.
    val name: String
        /**
         * The JvmName keeps this property's JVM getter from clashing with the getName() function
         * declared below.
         */
        @JvmName("nameValue") get() = getName()

    /**
     * The value is recomputed from mName through getHtml on every call, and nothing is stored
     * here.
     */
    fun getName(): String {
        return getHtml("mName").toString()
    }

    fun setName(mName: String?) {
        this.mName = mName
    }

    @JsonField(json = "mail_invite_info")
    var mailInviteInfo: String? = null
        private set

    /**
     * Raw last-visit text, exposed only through lastVisit, which adds a gender-dependent prefix.
     */
    @JsonField(json = "lastVisit")
    private var mLastVisit: String? = null

    @JsonField(json = "mysiteURL")
    var url: String? = null
        private set

    @Cacheable
    @JsonField(json = "name")
    private var mName: String? = null

    @JsonField(json = "mail_talk_inactive")
    var isInactive: Boolean = false
        private set

    /**
     * Only compared against 1 in lastVisit and against 0 in inactiveText, so any other value takes
     * the same branch as those checks' else side.
     */
    @JsonField(json = "gender")
    private var mGender: Int = 0

    @JsonField(json = "grant")
    var grant: String? = null
        private set

    /**
     * canDelete treats any positive value as allowed, and zero or a negative value as not allowed.
     */
    @JsonField(json = "can_delete")
    var deleteId: Int = 0
        private set

    /**
     * Has no JSON key, is not written by pack, and is not reset by init.
     */
    var contactId: Int = 0

    @JsonField(json = "online_status")
    var onlineStatus: OnlineStatusModel? = null
        private set

    /**
     * Compared element by element in compareTo; init replaces it with an empty list.
     */
    @JsonField(json = "sort_value")
    private var mSortValues: ArrayList<Int>? = null

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }

    /**
     * When both members have sort values, they are compared element by element over the shorter
     * length: [3,5] against [3,7] gives -1, while [3,5] against [3,5,9] gives 0. Otherwise ids are
     * compared in reverse, so ids 10 and 4 give compare(4,10) = -1 and 10 sorts first. Anything
     * that is not a TalkMemberModel, or an id of -1, gives 0.
     */
    override fun compareTo(another: SortedModel?): Int {
        if (another is TalkMemberModel) {
            if (mSortValues!!.size > 0 && another.mSortValues!!.size > 0) {
                val l = Math.min(mSortValues!!.size, another.mSortValues!!.size)
                for (i in 0 until l) {
                    val d = Integer.compare(mSortValues!![i], another.mSortValues!![i])
                    if (d != 0) {
                        return d
                    }
                }
                return 0
            } else if (outerId != -1 && another.outerId != -1) {
                return Integer.compare(another.outerId, outerId)
            }
        }
        return 0
    }

    override fun pack(stream: PackStream, constructor: Int): TalkMemberModel {
        super.pack(stream, constructor)
        stream.writeString(mName)
        stream.writeString(mLastVisit)
        stream.writeString(url)
        stream.writeString(mailInviteInfo)
        stream.writeString(grant)
        stream.writeInt(mGender)

        // The count comes first so that unpack knows how many ints to read before the avatar flag.
        stream.writeInt(mSortValues!!.size)
        for (sortVal in mSortValues!!) {
            stream.writeInt(sortVal)
        }

        val tempAvatar = avatar
        // The boolean tells unpack whether a nested model follows, so a null avatar writes only
        // false.
        if (tempAvatar == null) {
            stream.writeBoolean(false)
        } else {
            stream.writeBoolean(true)
            tempAvatar.pack(stream)
        }
        val tempOnlineStatus = onlineStatus
        if (tempOnlineStatus == null) {
            stream.writeBoolean(false)
        } else {
            stream.writeBoolean(true)
            tempOnlineStatus.pack(stream)
        }
        return this
    }

    /**
     * Must mirror pack field for field; any reordering shifts every later read.
     */
    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): TalkMemberModel {
        super.unpack(stream, readConstructor, exception)
        mName = stream.readString(true)
        mLastVisit = stream.readString(true)
        url = stream.readString(true)
        mailInviteInfo = stream.readString(true)
        grant = stream.readString(true)
        mGender = stream.readInt(true)

        // Each value is appended to the existing list, so this relies on mSortValues being
        // non-null, as init makes it.
        val length = stream.readInt(exception)
        for (i in 0 until length) {
            mSortValues!!.add(stream.readInt(true))
        }

        // Each nested model is read only after its presence flag, with readConstructor set to
        // true.
        if (stream.readBoolean(exception)) {
            avatar = PreviewPictureModel().unpack(stream, true, exception)
        }
        if (stream.readBoolean(exception)) {
            onlineStatus = OnlineStatusModel().unpack(stream, true, exception)
        }
        return this
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Returns "" when mLastVisit is null or empty. Otherwise it returns a string resource, a space
     * and the raw value, where mGender 1 picks the first resource and any other value picks the
     * second.
     */
    val lastVisit: String get() {
        var lastVisit = ""
        if (!TextUtils.isEmpty(mLastVisit)) {
            // gender-specific string resources
            val stringId = if (mGender == 1) 2132018446 else 2132018447
            lastVisit = SpacesChatsApp.getString(stringId) + " " + mLastVisit
        }
        return lastVisit
    }

    /**
     * TextUtils.equals treats two nulls as equal. Sort values, online status, isInactive and
     * deleteId are not compared.
     */
    override fun areContentsTheSame(o: Any): Boolean {
        if (o !is TalkMemberModel) return false
        return (outerId == o.outerId
                && TextUtils.equals(mName, o.mName)
                && TextUtils.equals(mLastVisit, o.mLastVisit)
                && TextUtils.equals(url, o.url)
                && TextUtils.equals(mailInviteInfo, o.mailInviteInfo)
                && TextUtils.equals(grant, o.grant)
                && TextUtils.equals(grant, o.grant)
                && mGender == o.mGender
                && avatar == o.avatar)
    }

    fun canDelete(): Boolean {
        return deleteId > 0
    }

    /**
     * Returns "" unless the member is inactive; then mGender 0 picks one resource and any other
     * value picks the other.
     */
    fun inactiveText(): String {
        return if (!isInactive) {
            ""
        } else SpacesChatsApp.getString(if (mGender == 0) 2132017897 else 2132017896)
    }

    /**
     * Sets the id to -1 and clears the strings to "" rather than null; isInactive, deleteId and
     * contactId keep their values.
     */
    override fun init() {
        super.init()
        outerId = -1
        mName = ""
        mLastVisit = ""
        avatar = null
        onlineStatus = null
        url = ""
        mailInviteInfo = ""
        grant = ""
        mGender = 0
        mSortValues = ArrayList()
    }

    override fun display(context: Context): View {
        val view = MemberView(context)
        view.setModel(this)
        return view
    }

    /**
     * super.setAttributes fills the annotated fields first, so the avatar exists, if present,
     * before it is marked cornered. onlineStatus is assigned before it is filled, so if the nested
     * value is not an object it keeps an empty model, the error is logged, and the method still
     * returns this.
     */
    override fun setAttributes(json: JSONObject): TalkMemberModel {
        super.setAttributes(json)

        avatar?.isCornered = true

        try {
            if (json.has("online_status")) {
                val model = OnlineStatusModel()
                onlineStatus = model
                model.setAttributes(json.getJSONObject("online_status"))
            }
        } catch (e: JSONException) {
            Logger2.logError("TALK MEMBER MODEL ", e, "ERROR")
        }
        return this
    }
}
