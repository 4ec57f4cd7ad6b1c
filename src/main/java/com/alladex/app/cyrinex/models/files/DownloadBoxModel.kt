/*
 * Describes the download options for a file: links to fetch or buy it, per-resolution video
 * entries, per-bitrate links, labels and a blocked-by-owner message. init gives the lists and the
 * message the starting values that pack and unpack depend on. pack writes the fields into a
 * PackStream in a fixed order, and unpack reads them back in that same order. The two lists can
 * only be replaced from inside the class, so outside code reads or adds to the existing ones.
 */
package com.alladex.app.cyrinex.models.files

import android.os.Parcelable

import creator.ModelCreator

import com.alladex.app.cyrinex.models.LinkModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel

import app.attach.PackStream

import org.json.JSONObject

class DownloadBoxModel : BaseModel {
    @JsonField(json = "downloadLink")
    var downloadLink: LinkModel? = null

    @JsonField(json = "downloadJadLink")
    var downloadJadLink: LinkModel? = null

    @JsonField(json = "purchaseLink")
    var purchaseLink: LinkModel? = null

    @JsonField(json = "videoRes")
    var videoRes: ArrayList<VideoResolutionModel>? = null
        private set
    @JsonField(json = "downloadByBitrate")
    var bitrates: ArrayList<LinkModel>? = null
        private set
    @JsonField(json = "downloadLabel")
    var downloadLabel: String? = null

    @JsonField(json = "openURL")
    var openURL: String? = null

    @JsonField(json = "nid")
    private var outerId = 0

    @JsonField(json = "downloadURL")
    private var mDownloadURL: String? = null

    @JsonField(json = "showLinks")
    private var mShowLinks = false

    @JsonField(json = "blocked_by_rights_owners")
    private var mBBOMessage: String? = null
    /**
     * outerId starts at -1, and the lists are created here because pack dereferences them with !!
     * and unpack appends to them.
     */
    override fun init() {
        super.init()
        setOuterId(-1)
        videoRes = ArrayList()
        bitrates = ArrayList()
        mShowLinks = false
        mBBOMessage = ""
    }

    override fun getOuterId(): Int {
        return outerId
    }

    override fun setOuterId(outerId: Int) {
        this.outerId = outerId
    }

    constructor() : super()
    constructor(attributes: JSONObject) : super(attributes)

    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        return this
    }

    /**
     * Each optional link is preceded by a presence flag and each list by its size, e.g. two video
     * resolutions write 2 followed by both entries; unpack mirrors this order field by field.
     */
    override fun pack(stream: PackStream, constructor: Int): DownloadBoxModel {
        super.pack(stream, constructor)
        stream.writeString(mBBOMessage)
        stream.writeBoolean(mShowLinks)
        stream.writeString(openURL)
        stream.writeString(mDownloadURL)
        stream.writeString(downloadLabel)
        if (downloadLink != null) {
            stream.writeBoolean(true)
            downloadLink!!.pack(stream)
        } else stream.writeBoolean(false)
        if (downloadJadLink != null) {
            stream.writeBoolean(true)
            downloadJadLink!!.pack(stream)
        } else stream.writeBoolean(false)
        if (purchaseLink != null) {
            stream.writeBoolean(true)
            purchaseLink!!.pack(stream)
        } else stream.writeBoolean(false)
        stream.writeInt(videoRes!!.size)
        for (model in videoRes!!) model.pack(stream)
        stream.writeInt(bitrates!!.size)
        for (model in bitrates!!) model.pack(stream)
        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): DownloadBoxModel {
        super.unpack(stream, readConstructor, exception)
        mBBOMessage = stream.readString(true)
        mShowLinks = stream.readBoolean(true)
        openURL = stream.readString(true)
        mDownloadURL = stream.readString(true)
        downloadLabel = stream.readString(true)
        if (stream.readBoolean(true)) downloadLink = LinkModel().unpack(stream, true, exception)
        if (stream.readBoolean(true)) downloadJadLink = LinkModel().unpack(stream, true, exception)
        if (stream.readBoolean(true)) purchaseLink = LinkModel().unpack(stream, true, exception)
        // Entries are appended, so the lists must be empty when unpacking starts, as init leaves
        // them; otherwise earlier entries stay in front of the new ones.
        var size = stream.readInt(exception)
        for (i in 0 until size) videoRes!!.add(VideoResolutionModel().unpack(stream, true, exception))
        size = stream.readInt(exception)
        for (i in 0 until size) bitrates!!.add(LinkModel().unpack(stream, true, exception))
        return this
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Gives read access to the showLinks flag, which has no public property.
     */
    fun showLinks(): Boolean {
        return mShowLinks
    }

    /**
     * getHtml is given the field's name as a string, not the field's value.
     */
    fun getBlockedMessage(): CharSequence? {
        return getHtml("mBBOMessage")
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
