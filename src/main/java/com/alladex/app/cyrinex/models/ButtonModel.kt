/*
 * Describes a button from server JSON: its title, link, centering, icon name and four color names.
 * The names are stored as strings and only turned into resource ids or drawables when a getter is
 * read, by looking them up in the app package through the application instance. init empties every
 * string and clears centering before parsing, and setAttributes adds the numeric handling of
 * "centered".
 */
package com.alladex.app.cyrinex.models

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.text.TextUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import creator.ModelCreator
import org.json.JSONObject

class ButtonModel : BaseModel() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> =
            ModelCreator(12)
    }

    @JsonField(json = "title")
    var title: String? = null

    @JsonField(json = "icon")
    private var icon: String? = null

    @JsonField(json = "centered")
    var centered: Boolean? = null

    @JsonField(json = "textColor")
    private var mTextColor: String? = null

    @JsonField(json = "textColorUno")
    private var mTextColorUno: String? = null

    @JsonField(json = "onlyTextColor")
    private var mOnlyTextColor: String? = null

    @JsonField(json = "onlyTextColorUno")
    private var mOnlyTextColorUno: String? = null

    @JsonField(json = "url")
    var url: String? = null

    // Color getters return the resource id resolved from the color name
    val textColor: Int? get() {
        var res: Int? = null
        // An empty name gives null, while a name with no matching color resource gives 0, since
        // getIdentifier returns 0 when nothing is found.
        if (!TextUtils.isEmpty(mTextColor)) {
            // SpacesChatsApp.instance must be set, or the non-null assertion throws.
            res = SpacesChatsApp.instance!!.resources.getIdentifier(
                mTextColor,
                "color",
                SpacesChatsApp.instance!!.packageName
            )
        }
        return res
    }

    val textColorUno: Int? get() {
        // Same lookup as textColor, applied to the textColorUno name.
        var res: Int? = null
        if (!TextUtils.isEmpty(mTextColorUno)) {
            res = SpacesChatsApp.instance!!.resources.getIdentifier(
                mTextColorUno,
                "color",
                SpacesChatsApp.instance!!.packageName
            )
        }
        return res
    }

    val onlyTextColor: Int? get() {
        var res: Int? = null
        if (!TextUtils.isEmpty(mOnlyTextColor)) {
            res = SpacesChatsApp.instance!!.resources.getIdentifier(
                mOnlyTextColor,
                "color",
                SpacesChatsApp.instance!!.packageName
            )
        }
        return res
    }

    val onlyTextColorUno: Int? get() {
        var res: Int? = null
        if (!TextUtils.isEmpty(mOnlyTextColorUno)) {
            res = SpacesChatsApp.instance!!.resources.getIdentifier(
                mOnlyTextColorUno,
                "color",
                SpacesChatsApp.instance!!.packageName
            )
        }
        return res
    }

    val iconDrawable: Drawable get() {
        // With no icon name the button gets a plain grey drawable instead of a resource lookup.
        return if (!TextUtils.isEmpty(icon)) {
            SpacesChatsApp.resHelper.getDrawable(
                SpacesChatsApp.instance!!.resources.getIdentifier(
                    icon,
                    "drawable",
                    SpacesChatsApp.instance!!.packageName
                )
            )
        } else {
            ColorDrawable(SpacesChatsApp.resHelper.getColor(R.color.shadeGrey))
        }
    }

    override fun init() {
        super.init()

        title = ""
        icon = ""
        // centered is false after init, so setAttributes only has to switch it on.
        centered = false
        mTextColor = ""
        mTextColorUno = ""
        mOnlyTextColor = ""
        mOnlyTextColorUno = ""
        url = ""
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    public override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)

        if (json.has("centered")) {
            // Only a positive number sets centered; zero, a negative or a non-number leaves the
            // value from init or earlier parsing.
            if (json.optInt("centered", 0) > 0) {
                centered = true
            }
        }
        return this
    }


}
