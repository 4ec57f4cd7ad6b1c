/*
 * Describes a shared object: its title, URLs, type, status flags and an optional nested model, all
 * carried through JSON and the pack stream. pack writes the fields in a fixed order, then a
 * presence marker and, when there is a nested model, its class name and its own packed data.
 * unpack reads them back in the same order and rebuilds the nested model by reflection.
 * setAttributes lets the base class fill the annotated fields, then chooses the nested model from
 * "object_widget" by its keys or by objectType and turns on the status flags from positive integer
 * values.
 */
package com.alladex.app.cyrinex.models

import app.attach.AppUtils

import app.attach.PackStream

import android.os.Parcelable

import creator.ModelCreator

import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.HtmlField
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.mail.MessageModel

import logging.Logger2 as ErrorLogger

import org.json.JSONException
import org.json.JSONObject

class ShareModel : BaseModel {

    /**
     * title passes this property's name as a string to getHtml, so a rename must be made in both
     * places.
     */
    @HtmlField
    @JsonField(json = "title")
    private var mObjectTitle: String? = null

    @JsonField(json = "title_URL")
    var titleURL: String? = null
        private set

    @JsonField(json = "object_URL")
    var URL: String? = null
        private set

    @JsonField(json = "object_type")
    var objectType: Int = -1

    @JsonField(json = "not_found")
    var notFound = false

    @JsonField(json = "blocked")
    var blocked = false

    @JsonField(json = "forbidden")
    var forbidden = false

    /**
     * Not JSON-mapped: it is set only by setAttributes or unpack, and it is packed after all the
     * other fields.
     */
    var objectModel: BaseModel? = null

    val title: String
        get() = getHtml("mObjectTitle").toString()

    constructor() : super()

    constructor(stream: PackStream, exception: Boolean) : super(stream, exception)

    constructor(attributes: String) : super(attributes)

    constructor(attributes: JSONObject) : super(attributes)

    override fun init() {
        super.init()

        URL = ""
        titleURL = ""
        mObjectTitle = ""
        objectType = -1
        objectModel = null
        notFound = false
        blocked = false
        forbidden = false
    }

    override fun pack(stream: PackStream, constructor: Int): ShareModel {
        super.pack(stream, constructor)
        stream.writeString(URL)
        stream.writeString(mObjectTitle)
        stream.writeInt(objectType)
        stream.writeString(titleURL)
        stream.writeBoolean(notFound)
        stream.writeBoolean(blocked)
        stream.writeBoolean(forbidden)

        // The boolean marker tells unpack whether a class name and a nested payload follow.
        if (objectModel != null) {
            stream.writeBoolean(true)
            val model = objectModel
            // The concrete class name is written so that unpack can create the same type again.
            stream.writeString(model!!.javaClass.name)
            model.pack(stream)
        } else {
            stream.writeBoolean(false)
        }

        return this
    }

    /**
     * Reads in exactly the order pack writes, so the two methods must change together.
     */
    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): ShareModel {
        super.unpack(stream, readConstructor, exception)
        URL = stream.readString(exception)
        mObjectTitle = stream.readString(exception)
        objectType = stream.readInt(exception)
        titleURL = stream.readString(exception)
        notFound = stream.readBoolean(exception)
        blocked = stream.readBoolean(exception)
        forbidden = stream.readBoolean(exception)

        if (stream.readBoolean(exception)) {
            // Errors while loading, creating or reading the nested model are printed and
            // swallowed, and the method still returns this; objectModel stays null if the class
            // cannot be created.
            try {
                // The stored name must be a BaseModel subclass with a no-argument constructor, or
                // asSubclass or getDeclaredConstructor throws into the catch.
                val clazz = Class.forName(stream.readString(exception))
                    .asSubclass(BaseModel::class.java)
                val modelConstructor = clazz.getDeclaredConstructor()
                objectModel = modelConstructor.newInstance()
                objectModel!!.unpack(stream, true, exception)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return this
    }

    override fun setAttributes(json: JSONObject): ShareModel {
        super.setAttributes(json)

        try {
            // If "object_widget" is absent, getJSONObject throws and the catch logs it, so the
            // flag checks below are skipped as well.
            val dataObj = json.getJSONObject("object_widget")
            // An object with both color and text becomes an ErrorModel whatever objectType is.
            if (dataObj.has("color") && dataObj.has("text")) {
                objectModel = ErrorModel(dataObj)
            } else if (objectType == 19 || objectType == 80) {
                objectModel = MessageModel(dataObj)
            } else if (objectType == 5 || objectType == 6 || objectType == 7 || objectType == 25) {
                val attachments = arrayListOf<com.alladex.app.cyrinex.models.files.attach.AttachModel>()
                AppUtils.parseAttachmentList(dataObj, attachments)
                // Only the first parsed attachment is kept, and with none objectModel keeps its
                // earlier value.
                if (attachments.size > 0) {
                    objectModel = attachments[0] as BaseModel
                }
            }

            // Flags are only switched on here, never cleared, e.g. "not_found": 1 sets notFound,
            // while 0 or an absent key leaves it unchanged.
            if (json.has("not_found") && json.optInt("not_found", 0) > 0) {
                notFound = true
            }
            if (json.has("blocked") && json.optInt("blocked", 0) > 0) {
                blocked = true
            }
            if (json.has("forbidden") && json.optInt("forbidden", 0) > 0) {
                forbidden = true
            }
        } catch (e: JSONException) {
            ErrorLogger.log("SHARE MODEL ", e, "ERROR")
        }

        return this
    }

    public override fun clone(): ShareModel {
        val model = super.clone() as ShareModel

        return model
    }

    override fun toString(): String = "${super.toString()}, share: $objectModel"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
