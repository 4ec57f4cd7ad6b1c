/*
 * Describes a video hosted by an outside source: its id, source type, title, size, preview picture
 * and duration in milliseconds. setAttributes and getAttributes carry it to and from JSON,
 * converting the duration between seconds and milliseconds. pack and unpack move the fields
 * through a PackStream in one matching order. The chained setters return the model so several can
 * be set in one expression.
 */
package com.alladex.app.cyrinex.models.files

import app.attach.PackStream

import android.os.Parcelable

import creator.ModelCreator

import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel

import org.json.JSONException
import org.json.JSONObject

class ExternalVideoModel : BaseModel {
    @JsonField(json = "id")
    private var outerId = 0

    @JsonField(json = "source_type")
    private var mSourceType = 0

    @JsonField(json = "filename")
    var title: String? = null

    @JsonField(json = "video_id")
    var videoId: String? = null
        private set

    @JsonField(json = "width")
    var width = 0
        private set

    @JsonField(json = "height")
    var height = 0
        private set

    @JsonField(json = "thumbLink")
    var previewPicture: String? = null

    @JsonField(json = "durationValue")
    var duration: Long = 0
    override fun init() {
        super.init()
        title = ""
        previewPicture = ""
        duration = 0
    }

    override fun getOuterId(): Int {
        return outerId
    }

    override fun setOuterId(outerId: Int) {
        this.outerId = outerId
    }

    constructor() : super()
    constructor(attributes: String) : super(attributes)
    constructor(attributes: JSONObject) : super(attributes)

    fun setTitle(title: String?): ExternalVideoModel {
        this.title = title
        return this
    }

    fun setPreviewPicture(previewPicture: String?): ExternalVideoModel {
        this.previewPicture = previewPicture
        return this
    }

    /**
     * Takes milliseconds, the unit the model keeps.
     */
    fun setDuration(duration: Long): ExternalVideoModel {
        this.duration = duration
        return this
    }

    override fun setAttributes(attributes: JSONObject): ExternalVideoModel {
        super.setAttributes(attributes)
        if (attributes.has("durationValue")) {
            // The JSON value is in seconds, the model keeps milliseconds
            try {
                // For example 90 becomes 90000.
                duration = attributes.getLong("durationValue") * 1000
            } catch (ignored: JSONException) {
            }
        }
        return this
    }

    /**
     * Divides back to whole seconds, so 90000 gives 90 and 1500 gives 1, with the fraction
     * dropped.
     */
    override fun getAttributes(): JSONObject? {
        val attributes: JSONObject = super.getAttributes()
        try {
            attributes.put("durationValue", duration / 1000)
        } catch (ignored: JSONException) {
        }
        return attributes
    }

    /**
     * Writes the id, video id, source type, title, preview and duration; width and height are not
     * part of this form, and unpack must read the same six values in the same order.
     */
    override fun pack(stream: PackStream, constructor: Int): ExternalVideoModel {
        super.pack(stream, constructor)
        stream.writeInt(getOuterId())
        stream.writeString(videoId)
        stream.writeInt(mSourceType)
        stream.writeString(title)
        stream.writeString(previewPicture)
        stream.writeLong(duration)
        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): ExternalVideoModel {
        super.unpack(stream, readConstructor, exception)
        setOuterId(stream.readInt(exception))
        videoId = stream.readString(exception)
        mSourceType = stream.readInt(exception)
        title = stream.readString(exception)
        previewPicture = stream.readString(exception)
        duration = stream.readLong(exception)
        return this
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        /**
         * Width-to-height ratio of 4:3, about 1.333.
         */
        const val DEFAULT_RATIO: Double = 4.0 / 3
        const val STATE_PENDING = 0
        const val STATE_PLAY = 1
        const val STATE_PAUSE = 2
        const val STATE_STOP = -1

        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
