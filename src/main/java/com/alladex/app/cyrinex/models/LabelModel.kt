package com.alladex.app.cyrinex.models

import app.attach.PackStream
import android.graphics.drawable.Drawable
import android.os.Parcelable
import creator.ModelCreator
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import java.io.IOException
import org.json.JSONObject

/**
 * LabelModel defines a label with an icon, a text and a sub text.
 */
class LabelModel : BaseModel() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }

    @field:JsonField(json = "icon")
    var icon: String? = null

    @field:JsonField(json = "text")
    var rawText: String? = null

    @field:JsonField(json = "sub_text")
    var rawSubText: String? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    public override fun init() {
        super.init()
        icon = ""
        rawText = ""
        rawSubText = ""
    }

    fun getSubText():String{
        // The string matches the property name rawSubText; keep the two in step if either is
        // renamed.
        return getHtml("rawSubText").toString()
    }

    fun setSubText(mText:String){
        rawSubText = mText
    }

    /** The text under the property name its callers use. */
    var text: String
        @JvmName("textValue") get() = getText()
        @JvmName("assignText") set(value) {
            setText(value)
        }

    fun getText():String{
        // As with getSubText, the string must match the property name rawText.
        return getHtml("rawText").toString()
    }

    fun setText(mText:String){
        rawText = mText
    }

    override fun equals(obj: Any?): Boolean {
        // Two labels are equal when their text and sub text match; the icon is not compared.
        return if (obj is LabelModel) {
            (obj.rawText == rawText)
                    && (obj.rawSubText == rawSubText)
        } else {
            false
        }
    }


    fun getStandardIcon(): Drawable? {
        var drawable: Drawable? = null
        try {
            // Loads the asset "<icon>_2x.png", so icon "star" opens "star_2x.png". A missing asset
            // yields null instead of throwing. appContext must already be set.
            drawable = SpacesChatsApp.appContext!!.assets.open("${icon}_2x.png").use { Drawable.createFromStream(it, null) }
        } catch (e: IOException) {
        }
        return drawable
    }

    /**
     * Writes the icon, the text and the sub text to the stream.
     *
     * @param stream        The stream to use for data storage.
     * @param excepSupported passed on to the base model.
     * @return This model.
     * @see .unpack
     */
    override fun pack(stream: PackStream, excepSupported: Int): LabelModel {
        super.pack(stream, excepSupported)
        // Write order is icon, text, sub text. unpack reads in exactly this order, so both must
        // change together.
        stream.writeString(icon)
        stream.writeString(rawText)
        stream.writeString(rawSubText)
        return this
    }

    /**
     * This method parses the attributes.
     *
     * @param json the JSONObject.
     * @return the BaseModel.
     */
    override fun setAttributes(json:JSONObject):BaseModel{
        super.setAttributes(json)
        return this
    }

    /**
     * Reads the icon, the text and the sub text from the stream.
     *
     * @param   stream      The stream to use for data storage.
     * @param readVersion determines if the version number needs to be read.
     * @param keep  passed on to every read from the stream.
     * @return  This model.
     *
     * @see #pack(
     * PackStream)
     */
    override fun unpack(stream: PackStream, readVersion: Boolean, keep: Boolean): LabelModel {
        super.unpack(stream, readVersion, keep)
        // Must mirror the write order in pack.
        icon = stream.readString(keep)
        rawText = stream.readString(keep)
        rawSubText = stream.readString(keep)
        return this
    }
}
