/*
 * Holds one checkbox as it is read from JSON, with each field filled from the key named in
 * Contract through its JsonField annotation. Title and label are also marked as HTML fields, and
 * sub_inputs holds nested checkboxes of the same type. The title getter prefers the label's text
 * and falls back to the title's HTML. The icon getter loads a bitmap asset named after the label's
 * icon. init resets the fields to empty defaults before any data is applied.
 */
package com.alladex.app.cyrinex.models

import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log

import androidx.annotation.Keep

import creator.ModelCreator

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.BaseModel2
import com.alladex.app.cyrinex.models.base.HtmlField
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel

import org.json.JSONObject

import java.io.IOException

@Keep
class CheckBoxModel : BaseModel {

    @JsonField(json = Contract.NAME)
    var name: String? = null
    @HtmlField
    @JsonField(json = Contract.TITLE)
    var mTitle: CharSequence? = null
    @JsonField(json = Contract.VALUE)
    var value: Int = 0
    @JsonField(json = Contract.IS_CHECKED)
    var isChecked: Boolean = false
    @HtmlField
    @JsonField(json = Contract.LABEL)
    var mLabel: LabelModel? = null
    /**
     * Nested checkboxes of the same type; init sets this to an empty list rather than null.
     */
    @JsonField(json = Contract.SUB_INPUTS)
    var subInputs: ArrayList<CheckBoxModel>? = null
    val icon: Drawable?
        get() {
            var d: Drawable? = null
            // With no label, or a label whose icon is null or empty, no asset is opened and the
            // getter returns null.
            mLabel?.let { label ->
                if (!TextUtils.isEmpty(label.icon)) {
                    try {
                        // The asset path is "<icon>_2x.png". A missing asset is logged and yields
                        // null. A missing app instance throws instead.
                        d = SpacesChatsApp.instance!!.assets.open("${label.icon}_2x.png").use { Drawable.createFromStream(it, null) }
                    } catch (e: IOException) {
                        d = null
                        Log.e("ERROR", "Bad icon in native item! $e")
                    }
                }
            }
            return d
        }

    /**
     * Returns the label text if present, otherwise the title's HTML.
     *
     * @return the title as a String.
     */

    val title: String
        get() {
            // A label with non-null text wins, even when that text is empty; the title is read
            // only when there is no label or its text is null.
            mLabel?.let { label ->
                label.text?.let {
                    return it
                }
            }
            return getHtml("mTitle").toString()
        }

    constructor() : super()

    constructor(attributes: JSONObject) : super(attributes)

    /**
     * Only the name, title, label and sub-input fields are reset here; this override leaves value
     * and isChecked as they were.
     */
    override fun init() {
        super.init()
        mLabel = null
        mTitle = ""
        subInputs = arrayListOf()
        name = ""
    }

    @Keep
    object Contract: BaseModel2(){
        const val NAME = "name"
        const val TITLE = "title"
        const val VALUE = "value"
        const val IS_CHECKED = "is_checked"
        const val LABEL = "label"

        const val SUB_INPUTS = "sub_inputs"
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        /**
         * Exposed as a static field so Android's Parcelable machinery can find it on the class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
