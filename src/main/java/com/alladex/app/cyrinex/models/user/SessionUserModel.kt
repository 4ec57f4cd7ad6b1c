/*
 * The logged-in user's session data, covering the id, the "CK" session key, profile fields, page
 * and table settings and flags, filled from JSON through @JsonField keys. load passes the nested
 * "attributes" object to setAttributes. init, also reached through clearAttributes, resets only
 * some fields. contact is built once and cached.
 */
package com.alladex.app.cyrinex.models.user

import app.session.response.SessionChecker
import android.os.Parcelable
import app.attach.ListItem
import creator.ModelCreator
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import org.json.JSONException
import org.json.JSONObject

public class SessionUserModel : BaseModel {
    constructor()

    constructor(attributes: String?) : super(attributes) {
    }

    constructor(attributes: JSONObject?) : super(attributes) {
    }

    @JsonField(json = "nid")
    private var outerId = 0
    override fun getOuterId(): Int = outerId
    override fun setOuterId(value: Int) { outerId = value }

    @JsonField(json = "CK")
    @get:JvmName("ckValue")
    var ck: String? = null
        get() = field
        private set

    /** The session key requests send as "CK". */
    fun getCk(): String? = ck

    /**
     * Renamed for the same reason as ck, since getName is declared explicitly as well.
     */
    @JsonField(json = "name")
    @get:JvmName("nameValue")
    var name: String? = null
        get() = field

    fun getName(): String? = name

    @JsonField(json = "channel_id")
    var channelId: String? = null
        private set

    @JsonField(json = "journal_pro_mode")
    var isJournalPro = false
        private set

    @JsonField(json = "avatar")
    var avatar: String? = null

    @JsonField(json = "phone")
    var phone: String? = null
        get() = field

    @JsonField(json = "panel_location")
    var panelLocation: String? = null
        get() = field

    @JsonField(json = "sort_order")
    var sortOrder = 0

        get() = field
        private set

    @JsonField(json = "tiles_per_page")
    var tilesPerPage = 0

        get() = field
        private set

    @JsonField(json = "items_per_page")
    var itemsPerPage = 0

        get() = field
        private set

    @JsonField(json = "confirm_phone")
    var isConfirmPhone = false

        get() = field
        private set

    @JsonField(json = "mailTbNm")
    @get:JvmName("mailTableNumberValue")
    var mailTableNumber = 0

        get() = field
        private set

    @JsonField(json = "lentaTbNm")
    var lentaTableNumber = 0

        get() = field
        private set

    @JsonField(json = "journalTbNm")
    var journalTableNumber = 0

        get() = field
        private set

    @JsonField(json = "isAutoreg")
    var isAutoreg = false

        get() = field
        private set

    @JsonField(json = "male")
    private var male = 0

    @JsonField(json = "karma")
    var karma = 0.0

    @JsonField(json = "reklama_off")
    private var mReklamaOff = 0

    @JsonField(json = "synchronized")
    var isSynchronized = false

    /**
     * Cache behind contact; init does not clear it.
     */
    private var mContactModel: ContactModel? = null

    fun setReklamaOff(off: Boolean) {
        mReklamaOff = if (off) 1 else 0
    }

    /**
     * Always true for the session user, whatever the server sent.
     */
    val isOnline: Boolean
        get() = true

    /**
     * Returns a new empty list on each call, so the session user offers no list actions.
     */
    override fun getItemActions(listFrom: Int): List<ListItem> {
        return ArrayList()
    }

    fun clearAttributes() {
        init()
    }

    override fun init() {
        super.init()
        // -1 and a "0" key mark an empty session; phone, page sizes, table numbers and the
        // confirm, autoreg and synchronized flags are not reset here and keep their earlier
        // values.
        outerId = -1
        name = ""
        channelId = ""
        avatar = ""
        ck = "0"
        isJournalPro = false
        mReklamaOff = 0
        panelLocation = "bottom"
        sortOrder = 0
        karma = 0.0
        male = 0
    }

    val isMale: Boolean
        get() = male > 0

    /**
     * Any value above 0 counts as male and exactly 0 as female, so a reset user reads as female
     * and a negative value as neither.
     */
    val isFemale: Boolean
        get() = male == 0

    val token: String?
        get() = ck

    @Throws(JSONException::class)
    fun load(json: JSONObject) {
        // getJSONObject throws JSONException when "attributes" is missing or is not an object, and
        // setAttributes then never runs.
        val response = json.getJSONObject("attributes")
        setAttributes(response)
    }

    val isReklamaOff: Boolean
        get() = mReklamaOff > 0

    @get:JvmName("userIdValue")
    val userId: Int
        get() = outerId

    fun getUserId(): Int = userId

    fun getMailTableNumber(): Int = mailTableNumber

    // Contact built lazily from the session user's name and avatar
    val contact: ContactModel
        get() {
            // Built only on first read, so later changes to name or avatar do not reach the cached
            // contact.
            if (mContactModel == null) {
                mContactModel = ContactModel()
                mContactModel!!.name = name
                mContactModel!!.setAvatar(avatar)
            }
            return mContactModel!!
        }

    override fun setAttributes(attributes: JSONObject): SessionUserModel {
        super.setAttributes(attributes)
        // Only sets the flag to true; a 0 or a missing key keeps the earlier value, which init
        // sets to false.
        if (attributes.has("journal_pro_mode") && attributes.optInt("journal_pro_mode", 0) > 0) {
            isJournalPro = true
        }
        return this
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
		val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)

        /**
         * Asks the server whether the session still holds and takes the user's attributes from
         * its answer; with no session user nothing is sent.
         */
        @JvmStatic
        fun checkSession(user: SessionUserModel?) {
            if (user != null) SessionChecker.checkSession(user)
        }
    }
}
