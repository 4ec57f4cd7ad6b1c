/*
 * Models a folder entry in the file picker. BaseModel fills the @JsonField properties from JSON,
 * init supplies defaults such as access ACCESS_ALL and a shown icon, and setAttributes then
 * overrides access from a nested settings object. Name and subtitle are kept private and read back
 * through getHtml.
 */
package com.alladex.app.cyrinex.models.files.pick

import android.os.Parcel
import android.os.Parcelable

import creator.ModelCreator

import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.Cacheable
import com.alladex.app.cyrinex.models.base.JsonField

import org.json.JSONException
import org.json.JSONObject

class FileDirPickModel : BaseFilePickModel {

    constructor() : super()

    constructor(parcel: Parcel?) :super(parcel)

    constructor(attributes: JSONObject?) : super(attributes)

    @JsonField(json = "count")
    var count: Int = 0

    @JsonField
    var access: Byte = 0

    @JsonField(json = "icon")
    var icon: Int = 0

    @JsonField(json = "icon_url")
    var iconUrl: String? = null

    @Cacheable
    @JsonField(json = "name")
    private var mName: String? = null

    @JsonField(json = "show_icon")
    var isShowIcon: Boolean = false

    @JsonField(json = "uri")
    var url: String? = null

    @Cacheable
    @JsonField(json = "subtitle")
    private var mSubTitle: String? = null

    @JsonField
    var cover: FilePickModel? = null


    /**
     * Reads the field by its property name as a string through getHtml, so renaming mName means
     * changing this string too; the result is turned into a String with toString.
     */
    fun getName(): String? = getHtml("mName").toString()
    fun setName(name: String?) {mName = name}
    fun getSubTitle(): String? = getHtml("mSubTitle").toString()
    fun setSubTitle(subTitle: String?) {mSubTitle = subTitle}


    public override fun init(){
        super.init()
        count = 0
        icon = 0
        iconUrl = ""
        mName = ""
        isShowIcon = true
        url = ""
        mSubTitle = ""
        access = ACCESS_ALL

    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)

        const val ACCESS_ALL = 2.toByte()
    }

    /**
     * Runs the base mapping first, then replaces access with access_settings.mode narrowed to a
     * Byte, e.g. mode 1 gives 1 and 300 wraps to 44; if the object or key is missing, the
     * JSONException is swallowed and access keeps its earlier value.
     */
    override fun setAttributes(json: JSONObject): FileDirPickModel {
        super.setAttributes(json)
        try {
            access = json.getJSONObject("access_settings").getInt("mode").toByte()
        } catch (e : JSONException){ }
        return this
    }

}
