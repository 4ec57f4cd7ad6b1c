package com.alladex.app.cyrinex.models

import app.chat.callbacks.CallbackDispatcher
import creator.ModelCreator
import app.upload.RequestParams
import android.os.Parcelable
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import org.json.JSONObject

/**
 * This class stores the json data we get back from getCommonLinksInfo for use as needed.
 */
class InfoModel internal constructor() : BaseModel() {
    //region Class fields
    @field:JsonField(json = "iconUrl")
    var mIconUrl: String? = null

    @field:JsonField(json = "smileUrl")
    private var mSmileUrl = ""

    @field:JsonField(json = "phoneUrl")
    var phoneUrl: String? = null
        private set

    @field:JsonField(json = "mysiteUrl")
    var mysiteUrl: String? = null

    @field:JsonField(json = "mysiteNameStub")
    var mMysiteNameStub: String? = null

    @field:JsonField(json = "phoneConfirmUrl")
    private var mPhoneConfirmUrl: String? = null

    @field:JsonField(json = "ajaxSuffix")
    var ajaxSuffix: String? = null

    @field:JsonField(json = "apiSuffix")
    var apiSuffix: String? = null

    @field:JsonField(json = "neoapiSuffix")
    var neoapiSuffix: String? = null

    @field:JsonField(json = "xhrSuffix")
    var xhrSuffix: String? = null

    @field:JsonField(json = "emailConfirmUrl")
    private var mEmailConfirmUrl: String? = null

    @field:JsonField(json = "contactStub")
    private var mContactStub: String? = null

    @field:JsonField(json = "ckStub")
    private var mCkStub: String? = null

    @field:JsonField(json = "lp")
    var lp: String? = null

    @field:JsonField(json = "siteDomain")
    var siteDomain: String? = null

    //endregion

    //region Object lifecycle
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Resets every parsed string except phoneUrl to empty rather than null, so the null assertions
     * in the URL builders below hold after init.
     */
    public override fun init() {
        super.init()
        apiSuffix = ""
        neoapiSuffix = ""
        ajaxSuffix = ""
        xhrSuffix = ""
        lp = ""
        mIconUrl = ""
        mSmileUrl = ""
        mysiteUrl = ""
        mMysiteNameStub = ""
        mPhoneConfirmUrl = ""
        mEmailConfirmUrl = ""
        mContactStub = ""
        mCkStub = ""
        siteDomain = ""
    }

    //endregion
    //region Public Methods
    /**
     * This method installs the email to the URL for email confirmation.
     *
     * @param email the email.
     * @param ck    the ck code.
     * @return the URL.
     */
    fun getEmailConfirmUrl(email: String?, ck: String?): String {
        // Every occurrence of the contact stub is replaced with the email, then every occurrence
        // of the ck stub with the code. A null template, stub or argument throws.
        val emailConfirmUrl = mEmailConfirmUrl!!.replace(
            mContactStub!!, email!!
        )
        return emailConfirmUrl.replace(mCkStub!!, ck!!)
    }

    /**
     * This method installs the name to the URL of a user's site.
     *
     * @param name The name of the user.
     * @return The site url.
     */
    fun getMySiteUrl(name: String?): String {
        // Every occurrence of the name stub in mysiteUrl is replaced with the name. Throws if the
        // URL, the stub or the name is null.
        return mysiteUrl!!.replace(mMysiteNameStub!!, name!!)
    }

    /**
     * This method installs the phone to the URL for phone confirmation.
     *
     * @param phone the phone.
     * @param ck    the ck code.
     * @return the URL.
     */
    fun getPhoneConfirmUrl(phone: String?, ck: String?): String {
        // Uses the same two-step substitution as getEmailConfirmUrl: the contact stub first, then
        // the ck stub.
        val PhoneConfirmUrl = mPhoneConfirmUrl!!.replace(
            mContactStub!!, phone!!
        )
        return PhoneConfirmUrl.replace(mCkStub!!, ck!!)
    }

    /**
     * This method initiates loading. Calls for data unless it is already loaded.
     */
    fun load() {
        // isLoaded lives in the companion, so the flag is shared by every InfoModel and not kept
        // per instance.
        if (isLoaded) {
            return
        }
        // Requests getCommonLinksInfo under "api/common" with empty params. The dispatcher is
        // attached as the success callback before execute runs.
        val requestParams = RequestParams()
        val callbacks = CallbackDispatcher(25, this)
        com.bumptech.glide.e_2.L(
            com.bumptech.glide.e_2.t("api/common"), "getCommonLinksInfo",
            requestParams
        ).also { it.successCallback = callbacks; it.execute() }
    }

    fun reload() {
        // Clearing the shared flag first is what lets load() send the request again.
        isLoaded = false
        load()
    }

    /**
     * This method parses the attributes.
     *
     * @param jsonObject the JSONObject.
     * @return the InfoModel.
     */
    override fun setAttributes(jsonObject: JSONObject): InfoModel {
        super.setAttributes(jsonObject)
        return this
    }

    /** The icons' base URL under the property name its callers read. */
    val iconUrl: String?
        @JvmName("iconUrlValue") get() = getIconUrl()

    fun getIconUrl(): String? {
        var icon = mIconUrl
        if (!mIconUrl!!.startsWith("http")) {
            icon = "https:" + mIconUrl
        }
        return icon
    }

    fun getSmileUrl(): String {
        // Uses the same prefix rule as getIconUrl. mSmileUrl is non-null, so no assertion is
        // needed.
        return if (!mSmileUrl.startsWith("http")) {
            "https:" + mSmileUrl
        } else {
            mSmileUrl
        }
    }

    fun getLpDomain(): String {
        return "https://" + lp
    }

    //endregion
    companion object {
        //region Class fields
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> =
            ModelCreator(12)
        //endregion
        //region Static methods
        /**
         * This method should be used to obtain and instance of this class.
         *
         * @return the instance of this class.
         */
        @JvmStatic
        fun getInstance(): InfoModel {
            // Creates the instance on the first call and returns that same one afterwards.
            // INSTANCE is a public var, so assigning to it changes what every later call returns.
            if (INSTANCE == null) {
                INSTANCE = InfoModel()
            }
            return INSTANCE!!
        }

        /** The same instance, for callers that name it get(), getInfo() or instance. */
        @JvmStatic
        fun get(): InfoModel = getInstance()

        @JvmStatic
        fun getInfo(): InfoModel = getInstance()

        val instance: InfoModel
            @JvmName("instance") get() = getInstance()
        //endregion
        //region Static fields
        @JvmField
        var INSTANCE: InfoModel? = null

        @JvmField
        var isLoaded = false
        //endregion
    }
}
