package com.alladex.app.cyrinex.models

import app.attach.PackStream
import logging.Logger2
import creator.ModelCreator
import android.os.Parcelable
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A label with a text value, a single [LinkModel] or a list of [LinkModel].
 */
class LabeledTextModel : BaseModel() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }

    @field:JsonField(json = "label")
    var label: String = ""

    /**
     * Not annotated, so JSON parsing does not fill it directly. setAttributes fills it only when
     * "value" is a plain string.
     */
    var rawText: String = ""

    var textModel: LinkModel? = null

    var textModels: ArrayList<LinkModel> = arrayListOf()

    // Properties
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    public override fun init() {
        super.init()
        label = ""
        rawText = ""
        textModel = null
        textModels = arrayListOf()
    }

    fun getText():String{
        return getHtml("rawText").toString()
    }

    fun setText(mText:String){
        rawText = mText
    }

    /**
     * This method packs the attributes with the given stream.
     *
     * @param stream the PackStream.
     * @param readVersion passed on to the base model.
     * @return the BaseModel.
     */
    override fun pack(stream: PackStream, readVersion: Int): LabeledTextModel {
        super.pack(stream, readVersion)
        stream.writeString(label)
        stream.writeString(rawText)
        // A presence flag comes before the optional link so unpack knows whether to read one.
        if (textModel == null) {
            stream.writeBoolean(false)
        } else {
            stream.writeBoolean(true)
            textModel!!.pack(stream)
        }
        // The count is written before the links; unpack reads it to know how many entries follow.
        stream.writeInt(textModels.size)
        for (linkModel in textModels) {
            linkModel.pack(stream)
        }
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
            // "value" may be an object (one link in textModel) or an array (links appended to
            // textModels). Anything else is read as a string into rawText. Without "value" nothing
            // here changes.
            if (json.has("value")) {
                val jsonObject = json.optJSONObject("value")
                if (jsonObject != null) {
                    textModel = LinkModel().setAttributes(jsonObject) as LinkModel?
                } else {
                    val jsonArray = json.optJSONArray("value")
                    if (jsonArray != null) {
                        var i = 0
                        val l = jsonArray.length()
                        while (i < l) {
                            // Appends, so links already in the list are kept. If an element is not
                            // an object, the JSONException is logged and the rest are skipped,
                            // while the earlier elements stay.
                            textModels.add(
                                LinkModel().setAttributes(jsonArray.getJSONObject(i)) as LinkModel
                            )
                            i++
                        }
                    } else {
                        rawText = json.getString("value")
                    }
                }
            }
        } catch (e: JSONException) {
            Logger2.logError("LINK MODEL ERROR ", e, "ERROR")
        }
        return this
    }

    /**
     * Reads the label, the text and the link models from the stream.
     *
     * @param   stream      The stream to use for data storage.
     * @param readVersion determines if the version number needs to be read.
     * @param keep  passed on to every read from the stream.
     * @return  This model.
     *
     * @see #pack(
     * PackStream)
     */
    override fun unpack(stream: PackStream, readVersion: Boolean, keep: Boolean): LabeledTextModel {
        super.unpack(stream, readVersion, keep)
        label = stream.readString(keep)
        rawText = stream.readString(keep)
        if (stream.readBoolean(keep)) {
            // Nested links are read with readVersion true.
            textModel = LinkModel().unpack(stream, true, keep)
        }
        val l = stream.readInt(keep)
        for (i in 0 until l) {
            // Appends to textModels rather than replacing its contents.
            textModels.add(LinkModel().unpack(stream, true, keep))
        }
        return this
    }

}
