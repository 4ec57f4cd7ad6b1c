/*
 * Represents a user shown as an author: an id, a site link, an online status, block and freeze
 * flags, a grant string, a name and a community name. Data arrives in three ways: copied from a
 * ContactModel, filled from JSON by setAttributes, or restored by unpack from a PackStream. pack
 * writes the fields in the order unpack reads them. The name is stored raw and read back through
 * the base class's reflective HTML cache, and display builds an AuthorUserView bound to this
 * model.
 */
package com.alladex.app.cyrinex.models.author

import android.content.Context
import android.os.Parcelable
import android.text.Html
import android.text.TextUtils
import android.view.View
import app.attach.PackStream
import logging.Logger2
import creator.ModelCreator
import com.alladex.app.cyrinex.models.InfoModel
import com.alladex.app.cyrinex.models.base.HtmlField
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.user.OnlineStatusModel
import com.alladex.app.cyrinex.views.author.AuthorUserView
import org.json.JSONException
import org.json.JSONObject

class AuthorUserModel : AuthorModel {

    @JsonField(json = "id")
    var mId: Int = 0
    @JsonField(json = "siteLink")
    var siteUrl: String? = null
    @JsonField(json = "onlineStatus")
    var mOnlineStatus: OnlineStatusModel? = null
    @JsonField(json = "is_blocked")
    var isBlocked = false
    @JsonField(json = "is_frozen")
    var isFrozen = false
    @JsonField(json = "grant")
    var grant: String? = null
    @JsonField(json = "name")
    @HtmlField
    private var mName: String? = null
    private var mCommName: String? = null

    /** The community name the author writes under; empty for a plain user. */
    val commName: String?
        @JvmName("commNameValue") get() = mCommName
    /**
     * Reading goes through getHtml, which finds mName by reflection up the class chain and returns
     * its cached converted form as text; setting stores the raw string.
     */
    var name: String
        get() = getHtml("mName").toString()
        set(value) {
            mName = value
        }
    /**
     * Empty when there is no online status; otherwise the status's currentIcon.
     */
    val icon: String
        get() {
            var onlineIcon: String = ""
            if (mOnlineStatus != null) {
                onlineIcon = mOnlineStatus!!.currentIcon
            }
            return onlineIcon
        }

    /**
     * The outer id is this class's own mId, read from JSON key "id", so the base equals, hashCode
     * and compareTo work on it.
     */
    override fun getOuterId(): Int
        = mId

    override fun setOuterId(value: Int) {
        mId = value
    }

    constructor() : super()

    /**
     * Copies identity and state from a contact; the site URL is looked up from InfoModel by the
     * contact's name rather than taken from the contact.
     */
    constructor(contact: ContactModel) : super() {
        mId = contact.userId
        mName = contact.name
        siteUrl = InfoModel.getInstance().getMySiteUrl(contact.name)
        mOnlineStatus = contact.onlineStatus
        isBlocked = contact.isBlocked()
        isFrozen = contact.isFrozen()
    }

    /**
     * The superclass call runs first; this method then builds the nested OnlineStatusModel and, if
     * a siteLink object is present, takes the name and site URL from it. The block and freeze
     * flags are only ever set to true here, never cleared.
     */
    override fun setAttributes(json: JSONObject): AuthorUserModel {
        super.setAttributes(json)
        try {
            if (json.has("onlineStatus") && !json.isNull("onlineStatus")) {
                val obj = OnlineStatusModel()
                obj.setAttributes(json.getJSONObject("onlineStatus"))
                mOnlineStatus = obj
            }
            // siteLink must be an object with a user_name key; otherwise getJSONObject or
            // getString throws, the rest of this block is skipped, and the error is only logged.
            if (json.has("siteLink")) {
                val link = json.getJSONObject("siteLink")
                mName = link.getString("user_name")
                siteUrl = link.optString("mysite_link")
                // Example: is_blocked 1 sets the flag; 0 or a missing key leaves it as it was.
                if (link.has("is_blocked") && link.optInt("is_blocked", 0) > 0) {
                    isBlocked = true
                }
                if (link.has("is_frozen") && link.optInt("is_frozen", 0) > 0) {
                    isFrozen = true
                }
            }

        } catch (e: JSONException) {
            Logger2.t("AUTHOR USER MODEL ", e, "ERROR")
        }
        return this
    }

    override fun display(context: Context): View? {
        val view = AuthorUserView(context)
        view.setModel(this)
        return view
    }

    /**
     * Equal only to another AuthorUserModel with the same id, raw name and community name; the
     * base class's id-and-hash rules are not used here.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is AuthorUserModel) {
            return false
        }
        return mId == other.mId && mName == other.mName && mCommName == other.mCommName
    }

    /**
     * -1 marks the id as unset, which the base equals, hashCode and compareTo treat as having no
     * id.
     */
    override fun init() {
        super.init()
        mId = -1
        siteUrl = ""
        mOnlineStatus = null
        grant = ""
        mName = ""
        mCommName = ""
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * After the base fields the order is: id, site URL, a presence flag and then the online
     * status, grant, name, blocked, frozen, community name.
     */
    override fun pack(stream: PackStream, constructor: Int): AuthorUserModel {
        super.pack(stream, constructor)
        stream.writeInt(mId)
        stream.writeString(siteUrl)
        if (mOnlineStatus != null) {
            stream.writeBoolean(true)
            mOnlineStatus!!.pack(stream)
        } else {
            stream.writeBoolean(false)
        }
        stream.writeString(grant)
        stream.writeString(mName)
        stream.writeBoolean(isBlocked)
        stream.writeBoolean(isFrozen)
        stream.writeString(mCommName)
        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): AuthorUserModel {
        super.unpack(stream, readConstructor, exception)
        mId = stream.readInt(true)
        siteUrl = stream.readString(true)
        // The presence flag decides whether a nested OnlineStatusModel follows in the stream; when
        // false, mOnlineStatus keeps its current value.
        if (stream.readBoolean(exception)) {
            mOnlineStatus = OnlineStatusModel().unpack(stream, true, exception)
        }
        grant = stream.readString(true)
        mName = stream.readString(true)
        isBlocked = stream.readBoolean(true)
        isFrozen = stream.readBoolean(true)
        mCommName = stream.readString(true)
        return this
    }

    /**
     * Renamed for the JVM because the name property's setter already has the signature
     * setName(String).
     */
    @JvmName("assignName")
    fun setName(mName: String?) {
        this.mName = mName
    }

    fun setSiteLink(siteLink: String?) {
        siteUrl = siteLink
    }

    /**
     * Same value as commName, whose JVM getter is renamed so the two do not clash.
     */
    fun getCommName(): String? {
        return this.mCommName
    }

    /**
     * Non-empty input is parsed as HTML and only its plain text is kept, so tags are stripped and
     * entities decoded, for example "A&amp;B" becomes "A&B"; null or empty input becomes an empty
     * string.
     */
    fun setCommName(commName: String?) {
        this.mCommName = if (!TextUtils.isEmpty(commName)) Html.fromHtml(commName).toString() else ""

    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
