/*
 * Holds one link parsed from JSON: its url, text, optional LabelModel icon and text, and whether
 * it is disabled with a reason and an api code. pack and unpack move the same fields through a
 * PackStream in the same order, so the two must change together. display builds a ButtonView whose
 * tap opens the url through DeepLinkRouter, while a disabled link shows its reason instead. The
 * companion openLink runs the same url-opening step for any view.
 */
package com.alladex.app.cyrinex.models

import app.attach.AppUtils
import app.attach.PackStream
import app.handlers.DeepLinkRouter
import logging.Logger2
import android.content.Context
import android.os.Parcelable
import android.view.View
import creator.ModelCreator
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.views.base.ButtonView
import org.json.JSONException
import org.json.JSONObject

open class LinkModel() : BaseModel() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)

        /** Opens the link's url from the tapped view, as the link's own button does. */
        @JvmStatic
        fun openLink(link: LinkModel, view: android.view.View) {
            // A null url ends the call without opening anything.
            val url = link.uRL ?: return
            DeepLinkRouter.openUrlFromView(view, url)
        }
    }

    @field:JsonField(json = "url")
    var uRL: String? = null

    // The address under the name the link clicks read it by.
    val url: String?
        get() = uRL

    @field:JsonField(json = "text")
    var rawText: String? = null
        private set

    @field:JsonField(json = "label")
    var label: LabelModel? = null

    /**
     * setAttributes also reads this key, but it can only set it to true.
     */
    @field:JsonField(json = "is_disabled")
    var isDisabled: Boolean = false

    @field:JsonField(json = "disable_reason")
    var disableReason: String = ""

    @field:JsonField(json = "disable_api_code")
    var disableApiCode: Int = 0

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    public override fun init() {
        super.init()
        uRL = ""
        rawText = ""
        label = null
        isDisabled = false
        disableReason = ""
    }

    fun getText():String{
        return getHtml("rawText").toString()
    }

    fun setText(mText:String?){
        rawText = mText
    }

    /**
     * Two links are equal when their raw texts match, whatever their url, label or disabled fields
     * hold.
     */
    override fun equals(obj: Any?): Boolean {
        return if (obj is LinkModel) {
            (obj.rawText == rawText)
        } else {
            false
        }
    }

    /**
     * Writes the url, the text, a presence flag followed by the label when it exists, then the
     * disabled flag, the reason and the api code; unpack reads them back in this exact order.
     */
    public override fun pack(stream: PackStream, excepSupported: Int): LinkModel {
        super.pack(stream, excepSupported)
        stream.writeString(uRL)
        stream.writeString(rawText)
        if (label != null) {
            stream.writeBoolean(true)
            label!!.pack(stream)
        } else {
            stream.writeBoolean(false)
        }
        stream.writeBoolean(isDisabled)
        stream.writeString(disableReason)
        stream.writeInt(disableApiCode)
        return this
    }

    /**
     * This method parses the attributes and fixes special cases.
     *
     * @param json the JSONObject.
     * @return the BaseModel.
     */
    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        try {
            // Handles the uppercase URL key, which the annotated url field does not match; when
            // both name and text are present, name wins.
            if (json.has("URL") && json.has("name")) {
                uRL = json.getString("URL")
                rawText = json.getString("name")
            } else if (json.has("URL") && json.has("text")) {
                uRL = json.getString("URL")
                rawText = json.getString("text")
            }
            // Any value above zero sets the link disabled, so 2 gives true; a value of 0, a
            // negative value or a missing key leaves the field unchanged.
            if (json.has("is_disabled")) {
                val isDisabledInt = json.optInt("is_disabled", 0)
                if (isDisabledInt > 0) isDisabled = true
            }
        } catch (e: JSONException) {
            Logger2.logError("LINK MODEL ERROR ", e, "ERROR")
        }
        return this
    }

    public override fun unpack(
        stream: PackStream,
        readVersion: Boolean,
        keep: Boolean
    ): LinkModel {
        super.unpack(stream, readVersion, keep)
        uRL = stream.readString(keep)
        rawText = stream.readString(keep)
        // The label is read only when pack wrote the true flag; otherwise the label keeps whatever
        // value it had.
        if (stream.readBoolean(keep)) {
            label = LabelModel().unpack(stream, true, keep)
        }
        isDisabled = stream.readBoolean(keep)
        disableReason = stream.readString(keep)
        disableApiCode = stream.readInt(keep)
        return this
    }

    /**
     * With a label, the button takes the label's icon and text; without one, it has no icon and
     * uses this link's own text.
     */
    public override fun display(context: Context): View {
        var item: ButtonView
        if (label != null)
            item = ButtonView(context, label!!.getStandardIcon(), label!!.getText(), true)
        else
            item = ButtonView(context, null, getText(), true)

        if (isDisabled) {
            //For some cases we can encode link into reason. Extract it
            val urls = AppUtils.extractUrls(disableReason)
            // A reason that contains a url links to the first one found, except when the api code
            // is 15, where it gets an empty link like a reason with no url.
            if (urls.isNotEmpty() && disableApiCode != 15) {
                item.setLink(disableReason, urls[0] as String)
            } else {
                item.setLink(disableReason, "")
            }
        } else {
            // Only enabled links get a click handler, so a disabled button never opens uRL.
            item.setOnClickListener { view -> DeepLinkRouter.openUrlFromView(view, uRL!!) }
        }
        return item
    }

}
