/*
 * Holds a poll as loaded for editing: its description, the object id and type it belongs to, the
 * answer texts and a karma-restriction flag. The data is filled from JSON and serialized through
 * pack and unpack, which must keep the same order, and both need the variants list that init
 * creates.
 */
package com.alladex.app.cyrinex.models.polls

import android.os.Parcelable

import app.attach.PackStream

import creator.ModelCreator

import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel

import logging.Logger2

import org.json.JSONException
import org.json.JSONObject

class PollForEditModel : BaseModel() {

    @JsonField(json = "description")
    var description: String? = null

    @JsonField(json = "objectId")
    var objectId: Int = 0

    @JsonField(json = "objectType")
    var objectType: Int = 0

    @JsonField(json = "id")
    private var outerId: Int = 0
    override fun getOuterId(): Int = outerId
    override fun setOuterId(value: Int) { outerId = value }

    @JsonField(json = "variants")
    var variants: ArrayList<String>? = null

    @JsonField(json = "karma_restricts")
    var karmaRestricts: Boolean = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }

    /**
     * Writes the description, flag and two ints, then the variant count followed by each text.
     */
    override fun pack(stream: PackStream, constructor: Int): PollForEditModel {
        super.pack(stream, constructor)
        stream.writeString(description)
        stream.writeBoolean(karmaRestricts)
        stream.writeInt(objectId)
        stream.writeInt(objectType)
        stream.writeInt(variants!!.size)
        for (variant in variants!!) {
            stream.writeString(variant)
        }
        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): PollForEditModel {
        super.unpack(stream, readConstructor, exception)
        description = stream.readString(exception)
        karmaRestricts = stream.readBoolean(exception)
        objectId = stream.readInt(exception)
        objectType = stream.readInt(exception)
        val length = stream.readInt(exception)
        for (i in 0 until length) {
            // Adds each string to the list init created, so the count read above fixes how many
            // strings are consumed.
            variants!!.add(stream.readString(exception))
        }
        return this
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Sets karmaRestricts to true only when the key holds a value optInt reads as positive: 1
     * gives true, while 0 or a non-numeric value gives 0 and leaves it unchanged. It never sets
     * the flag back to false.
     */
    override fun setAttributes(json: JSONObject): PollForEditModel {
        super.setAttributes(json)
        try {
            if (json.has("karma_restricts") && json.optInt("karma_restricts", 0) > 0) {
                karmaRestricts = true
            }
        } catch (e: JSONException) {
            Logger2.logError("POLL FOR EDIT MODEL ERROR ", e, "ERROR")
        }
        return this
    }

    /**
     * objectId and objectType keep their values here.
     */
    override fun init() {
        super.init()
        description = ""
        variants = ArrayList()
        karmaRestricts = false
    }
}
