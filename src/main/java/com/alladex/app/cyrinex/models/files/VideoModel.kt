/*
 * Holds one video's metadata (links, preview images, counts, size, duration, resolutions and
 * flags) and converts it between JSON and the binary PackStream format. Fields carry JsonField
 * keys, while setAttributes and getAttributes add hand-written steps such as the
 * seconds-to-milliseconds conversion of duration and the preview link fallback. pack and unpack
 * handle fields in one fixed order after the base fields, nesting each ResolutionModel inline
 * after a count. init resets most fields, including the resolution list that pack and unpack
 * dereference.
 */
package com.alladex.app.cyrinex.models.files

import actionbar.ActionBarInfo
import actionbar.ActionBarInfoSource
import android.net.Uri
import android.os.Parcelable
import android.text.TextUtils
import app.attach.PackStream
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import creator.ModelCreator
import logging.Logger2
import org.json.JSONException
import org.json.JSONObject
import app.upload.RequestParams

class VideoModel : BaseModel {

    @JsonField
    var parentActionBarInfo: ActionBarInfoSource? = null

    @JsonField(json = "downloadsCnt")
    var viewsCnt: Int = 0

    @JsonField(json = "commentCnt")
    var commentsCnt: Int = 0

    /**
     * Read-only outside this class.
     */
    @JsonField(json = "likesCnt")
    var likesCnt: Int = 0
        private set

    @JsonField(json = "type")
    var mType = 0

    @JsonField(json = "adult")
    private var mAdult = 0

    @JsonField(json = "link")
    var link: String? = null

    @JsonField(json = "title")
    var title: String? = null

    @JsonField(json = "extType")
    var extType = 0

    @JsonField(json = "nid")
    private var outerId: Int = 0

    /**
     * Not touched by init, pack or unpack, yet compared in equals.
     */
    @JsonField
    var equalValue: Int = 0

    @JsonField(json = "tinyThumbLink")
    var previewTinyPicture: String? = null

    @JsonField(json = "thumbLink")
    var previewPicture: String? = null

    @JsonField(json = "preview_token")
    var previewToken: String? = null

    @JsonField(json = "my")
    var isMy = false

    @JsonField(json = "durationValue")
    var duration: Long = 0

    @JsonField(json = "height")
    var height = 0

    @JsonField(json = "width")
    var width = 0

    @JsonField(json = "dir_id")
    var dirId = 0

    /**
     * The generated setter is renamed for the JVM so it does not clash with the explicit
     * setListParams below, which has the same signature.
     */
    @JsonField
    @set:JvmName("assignListParams")
    var listParams: RequestParams? = null

    fun setListParams(value: RequestParams?) {
        listParams = value
    }

    @JsonField(json = "videoRes")
    private var mResolutions: ArrayList<ResolutionModel>? = null

    @JsonField(json = "hidden")
    var hidden = false

    @JsonField(json = "blurred")
    var blurred = false

    @JsonField(json = "filename")
    var descr: String? = null

    @JsonField(json = "saveLink")
    var saveLink: String? = null

    /**
     * Java callers see this as assignParentActionBarInfo; it takes an ActionBarInfo and stores it
     * in the ActionBarInfoSource field.
     */
    @JvmName("assignParentActionBarInfo")
    fun setParentActionBarInfo(mParentActionBarInfo: ActionBarInfo?) {
        parentActionBarInfo = mParentActionBarInfo
    }

    /**
     * Returns this so calls can be chained, e.g. model.setTitle(t).setPreviewPicture(p).
     */
    fun setPreviewPicture(str: String?): VideoModel {
        this.previewPicture = str
        return this
    }

    fun setPreviewTinyPicture(str: String?): VideoModel {
        this.previewTinyPicture = str
        return this
    }

    fun setTitle(title: String?): VideoModel {
        this.title = title
        return this
    }

    /**
     * Yields link unchanged, null included.
     */
    fun getFileURL(): String? {
        return if(link != null){
            this.link
        } else {
            null
        }
    }

    override fun getOuterId(): Int {
        return outerId
    }

    override fun setOuterId(outerId: Int) {
        this.outerId = outerId
    }

    /**
     * Creates the list on first access, so callers always get a non-null list; the same instance
     * is kept and returned on later calls.
     */
    val resolutions: ArrayList<ResolutionModel>
        get() {
            if (this.mResolutions == null) {
                this.mResolutions = ArrayList()
            }
            return this.mResolutions!!
        }

    /**
     * The renamed getter avoids a JVM clash with the explicit getType() method, which returns the
     * same mType.
     */
    @get:JvmName("typeValue")
    val type: Int
        get() = getType()

    fun getType(): Int {
        return this.mType
    }

    val uri: Uri
        get() = Uri.parse(link)

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Equal only if the base equality holds and outer id, type, title, duration, size, dirId and
     * equalValue all match; links, previews, counts and resolutions are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (super.equals(other) && other is VideoModel){
            return other.getOuterId() == getOuterId() &&  other.getType() == getType() &&
                    TextUtils.equals(other.title, title) &&
                    other.duration == duration &&
                    other.height == height &&
                    other.width == width &&
                    other.dirId == dirId &&
                    other.equalValue == equalValue
        }
        return false
    }

    override fun init() {
        super.init()
        // -1 marks type, outer id and dirId as unset, unlike the 0 defaults of the other ints.
        mType = -1
        setOuterId(-1)
        link = ""
        title = ""
        previewPicture = ""
        previewTinyPicture = ""
        duration = 0
        isMy = false
        // pack and unpack dereference mResolutions with !!, so this list must exist before either
        // runs.
        mResolutions = ArrayList()
        commentsCnt = 0
        viewsCnt = 0
        saveLink = null
        parentActionBarInfo = null
        dirId = -1
        extType = 0
        previewToken = ""
        descr = ""
    }

    /**
     * Runs after the base mapping; a JSONException at any step is logged, skips the steps after it
     * and leaves the fields already set in place.
     */
    override fun setAttributes(jo: JSONObject): VideoModel {
        super.setAttributes(jo)
        try {
            // isMy needs "my" above 0, hidden needs "hidden" exactly 1, and blurred is set
            // whenever showLinkUnblurred is a non-empty string.
            isMy = jo.has("my") && jo.optInt("my", 0) > 0
            hidden = jo.optInt("hidden", 0) == 1
            blurred = !TextUtils.isEmpty(jo.optString("showLinkUnblurred", ""))
            if (jo.has("preview")) {
                val `object` = jo.getJSONObject("preview")
                // A non-zero extType already on the model wins over the one nested in preview.
                if (this.extType == 0 && `object`.has("extType")) {
                    this.extType = `object`.getInt("extType")
                }
                if (`object`.has("preview_token")) {
                    this.previewToken = `object`.getString("preview_token")
                }
            }
            // JSON carries seconds, the model keeps milliseconds
            if (jo.has("durationValue")) {
                // E.g. 95 seconds become 95000 ms.
                this.duration = jo.getLong("durationValue") * 1000
            }
            if (jo.has("commentsCnt")) {
                this.commentsCnt = jo.getInt("commentsCnt")
            }
            // Preview links come from previewURL only when no preview picture is set yet.
            if (TextUtils.isEmpty(this.previewPicture)) {
                setLinksFromJSON(jo)
            }
        } catch (e: JSONException) {
            Logger2.logError("VIDEO MODEL ERROR ", e, "ERROR")
        }
        return this
    }

    override fun getAttributes(): JSONObject {
        val jo = super.getAttributes()
        try {
            // Integer division drops the remainder, e.g. 95500 ms is written as 95 seconds.
            jo.put("durationValue", this.duration / 1000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jo
    }

    /**
     * Reads in the exact order pack writes. Resolutions are appended to the existing list, so
     * entries already present are kept. The fields from height onward ignore the exception flag
     * and always pass true.
     */
    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): VideoModel {
        super.unpack(stream, readConstructor, exception)
        setOuterId(stream.readInt(exception))
        this.link = stream.readString(exception)
        this.title = stream.readString(exception)
        this.previewPicture = stream.readString(exception)
        this.previewTinyPicture = stream.readString(exception)
        this.duration = stream.readLong(exception)
        val sizeResolutions = stream.readInt(exception)
        for (i in 0 until sizeResolutions) {
            this.mResolutions!!.add(ResolutionModel().unpack(stream, true, exception))
        }
        this.height = stream.readInt(true)
        this.width = stream.readInt(true)
        this.mType = stream.readInt(true)
        this.isMy = stream.readBoolean(true)
        this.dirId = stream.readInt(true)
        this.previewToken = stream.readString(true)
        this.hidden = stream.readBoolean(true)
        this.blurred = stream.readBoolean(true)
        return this
    }

    override fun pack(stream: PackStream, constructor: Int): VideoModel {
        super.pack(stream, constructor)
        stream.writeInt(getOuterId())
        stream.writeString(this.link)
        stream.writeString(this.title)
        stream.writeString(this.previewPicture)
        stream.writeString(this.previewTinyPicture)
        stream.writeLong(this.duration)
        // The count goes first so unpack knows how many nested resolutions follow.
        stream.writeInt(this.mResolutions!!.size)
        for (resolution in this.mResolutions!!) {
            resolution.pack(stream)
        }
        stream.writeInt(this.height)
        stream.writeInt(this.width)
        stream.writeInt(this.mType)
        stream.writeBoolean(this.isMy)
        stream.writeInt(this.dirId)
        stream.writeString(this.previewToken)
        stream.writeBoolean(this.hidden)
        stream.writeBoolean(this.blurred)
        return this
    }

    /**
     * Uses previewURL for both the full and the tiny preview; without that key nothing changes.
     */
    fun setLinksFromJSON(jo: JSONObject) {
        try {
            if (jo.has("previewURL")) {
                this.setPreviewPicture(jo.getString("previewURL"))
                setPreviewTinyPicture(jo.getString("previewURL"))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    constructor() : super()

    constructor(str: String) : super(str)

    constructor(jo: JSONObject) : super(jo)

    /**
     * True for any positive value of the adult field.
     */
    val isAdult: Boolean
        get() = mAdult > 0


    companion object {

        const val STATE_PLAY = 1
        const val STATE_PAUSE = 2
        const val STATE_STOP = -1
        const val STATE_PENDING = 0
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> =
            ModelCreator(12)

        /**
         * 16:9, about 1.78; DEFAULT_WIDTH and DEFAULT_HEIGHT give the same ratio as whole numbers.
         */
        const val DEFAULT_RATIO = 16.0 / 9.0
        const val DEFAULT_HEIGHT = 9
        const val DEFAULT_WIDTH = 16
    }
}
