/*
 * Holds a poll for display: description, status, type, start and end strings, links, variant
 * results and optional editor info. PollVariantModel carries each answer's text, percentage, vote
 * counter and leader flag, and PollEditorModel carries the editor's name, link and edit date.
 * PollModel.pack writes its scalars, then a count and each variant, then a presence flag and the
 * editor, and unpack must read them in that same order. init creates the variants list, which pack
 * and unpack dereference with !!.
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

class PollModel : BaseModel() {

    @JsonField(json = "description")
    var description: String? = null

    @JsonField(json = "status")
    var status: Int = 0

    @JsonField(json = "poll_type")
    var type: Int = 0

    @JsonField(json = "beginPoll")
    var beginPoll: String? = null

    @JsonField(json = "endPoll")
    var endPoll: String? = null

    @JsonField(json = "id")
    private var outerId: Int = 0
    override fun getOuterId(): Int = outerId
    override fun setOuterId(value: Int) { outerId = value }

    @JsonField(json = "editPollLink")
    var editPollUrl: String? = null

    @JsonField(json = "variantsModels")
    var variants: ArrayList<PollVariantModel>? = null

    /**
     * Stays null when absent, and pack writes a false flag in that case.
     */
    @JsonField(json = "editInfo")
    var editorInfo: PollEditorModel? = null

    /**
     * Not written by pack or read by unpack; only JSON and init set it.
     */
    @JsonField(json = "renderType")
    var renderType: Int = 0

    @JsonField(json = "notYetBegun")
    var notYetBegun: Boolean = false

    @JsonField(json = "newRegURL")
    var newRegUrl: String? = null

    @JsonField(json = "phoneNotActivated")
    var phoneNotActivated: Boolean = false

    @JsonField(json = "karmaError")
    var karmaError: String? = null

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }

    override fun pack(stream: PackStream, constructor: Int): PollModel {
        super.pack(stream, constructor)
        stream.writeString(description)
        stream.writeInt(status)
        stream.writeInt(type)
        stream.writeString(beginPoll)
        stream.writeString(endPoll)
        stream.writeString(editPollUrl)
        stream.writeBoolean(notYetBegun)
        stream.writeString(newRegUrl)
        stream.writeBoolean(phoneNotActivated)
        stream.writeString(karmaError)
        // The count lets unpack know how many nested variant models to read before the editor
        // flag.
        stream.writeInt(variants!!.size)
        for (variant in variants!!) {
            variant.pack(stream)
        }

        val polled = editorInfo
        if (polled != null) {
            stream.writeBoolean(true)
            polled.pack(stream)
        } else {
            stream.writeBoolean(false)
        }
        return this
    }

    /**
     * Must mirror pack field for field; any reordering shifts every later read.
     */
    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): PollModel {
        super.unpack(stream, readConstructor, exception)
        description = stream.readString(exception)
        status = stream.readInt(exception)
        type = stream.readInt(exception)
        beginPoll = stream.readString(exception)
        endPoll = stream.readString(exception)
        editPollUrl = stream.readString(exception)
        notYetBegun = stream.readBoolean(exception)
        newRegUrl = stream.readString(exception)
        phoneNotActivated = stream.readBoolean(exception)
        karmaError = stream.readString(exception)
        val length = stream.readInt(exception)
        for (i in 0 until length) {
            // Each variant is read with readConstructor true and appended to the list init
            // created.
            val variant = PollVariantModel().unpack(stream, true, exception)
            variants!!.add(variant)
        }
        if (stream.readBoolean(exception)) {
            editorInfo = PollEditorModel().unpack(stream, true, exception)
        }
        return this
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Sets each flag to true only when its key holds a value optInt reads as positive: notYetBegun
     * 1 gives true, while 0 or a non-numeric value leaves the flag unchanged. Neither flag is set
     * back to false here.
     */
    override fun setAttributes(json: JSONObject): PollModel {
        super.setAttributes(json)
        try {
            if (json.has("notYetBegun") && json.optInt("notYetBegun", 0) > 0) {
                notYetBegun = true
            }
            if (json.has("phoneNotActivated") && json.optInt("phoneNotActivated", 0) > 0) {
                phoneNotActivated = true
            }
        } catch (e: JSONException) {
            Logger2.logError("POLL MODEL ERROR ", e, "ERROR")
        }
        return this
    }

    /**
     * Clears the strings to "" rather than null and drops the editor info; the outer id is not
     * reset here.
     */
    override fun init() {
        super.init()
        description = ""
        status = 0
        type = 0
        beginPoll = ""
        endPoll = ""
        editPollUrl = ""
        variants = ArrayList()
        editorInfo = null
        notYetBegun = false
        newRegUrl = ""
        phoneNotActivated = false
        karmaError = ""
        renderType = 0
    }

    /**
     * Holds one answer of the poll with its result, written and read as text, percentage, counter
     * and leader, in that order.
     */
    class PollVariantModel : BaseModel() {
        @JsonField(json = "id")
        private var outerId: Int = 0
        override fun getOuterId(): Int = outerId
        override fun setOuterId(value: Int) { outerId = value }

        @JsonField(json = "text")
        var rawText: String? = null

        /**
         * The value is recomputed from rawText through getHtml on every call; rawText itself is
         * what pack writes.
         */
        fun getText(): String {
            return getHtml("rawText").toString()
        }

        fun setText(mText: String?) {
            rawText = mText
        }

        @JsonField(json = "percentage")
        var percentage: Int = 0

        @JsonField(json = "counter")
        var counter: Int = 0

        @JsonField(json = "leader")
        var leader: Boolean = false

        override fun pack(stream: PackStream, constructor: Int): PollVariantModel {
            super.pack(stream, constructor)
            stream.writeString(rawText)
            stream.writeInt(percentage)
            stream.writeInt(counter)
            stream.writeBoolean(leader)
            return this
        }

        override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): PollVariantModel {
            super.unpack(stream, readConstructor, exception)
            rawText = stream.readString(exception)
            percentage = stream.readInt(exception)
            counter = stream.readInt(exception)
            leader = stream.readBoolean(exception)
            return this
        }

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any {
            return super.clone()
        }

        /**
         * Sets leader to true only for a key whose value optInt reads as positive; otherwise the
         * current value stays.
         */
        override fun setAttributes(json: JSONObject): PollVariantModel {
            super.setAttributes(json)
            try {
                if (json.has("leader") && json.optInt("leader", 0) > 0) {
                    leader = true
                }
            } catch (e: JSONException) {
                Logger2.logError("POLL VARIANT MODEL ERROR ", e, "ERROR")
            }
            return this
        }
    }

    /**
     * Has no id field and no setAttributes override of its own, so only the annotated keys fill
     * it.
     */
    class PollEditorModel : BaseModel() {

        @JsonField(json = "editorName")
        var editorName: String? = null

        @JsonField(json = "editorLink")
        var editorUrl: String? = null

        @JsonField(json = "editDate")
        var editorDate: String? = null

        override fun pack(stream: PackStream, constructor: Int): PollEditorModel {
            super.pack(stream, constructor)
            stream.writeString(editorName)
            stream.writeString(editorUrl)
            stream.writeString(editorDate)
            return this
        }

        /**
         * Reads name, link and date in the order pack writes them.
         */
        override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): PollEditorModel {
            super.unpack(stream, readConstructor, exception)
            editorName = stream.readString(exception)
            editorUrl = stream.readString(exception)
            editorDate = stream.readString(exception)
            return this
        }

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any {
            return super.clone()
        }
    }
}
