/*
 * Models a picture file that is filled from server JSON through @JsonField mappings and can also
 * be written to and read from a PackStream. setAttributes rewrites the incoming JSON first, moving
 * nested or differently named keys to the names the fields map, then lets the base class map them.
 * After that it takes extType from the preview object and strips the query string from the links.
 * pack and unpack handle the same fields in the same order. init sets the defaults, and equals
 * adds mEqualValue to the base class's equality.
 */
package com.alladex.app.cyrinex.models.files

import android.os.Parcelable
import android.text.TextUtils
import actionbar.ActionBarInfo
import actionbar.ActionBarInfoSource
import app.attach.PackStream
import app.filepage.MediaItem
import creator.ModelCreator
import app.upload.RequestParams
import attachments.AttachmentsWrapper
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import java.lang.ref.WeakReference
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

class PictureModel : BaseModel, MediaItem {

    /**
     * Mapped from the JSON key "URL"; the link that getURL returns is a different field.
     */
    @JsonField(json = "URL")
    private var fileURL: String? = null

    @JsonField(json = "fullLink")
    @JvmField var fullLink: String? = null

    @JsonField(json = "thumbLink")
    @JvmField
    var thumbLink: String? = null

    @JsonField(json = "dir_id")
    private var dirId: Int = 0

    /**
     * Defaults to 1.0 in init. setRatio keeps it at least 0.5, but setRatioValue and unpack store
     * the value as given.
     */
    @JsonField(json = "ratio")
    private var ratio: Double = 0.toDouble()

    @JsonField(json = "height")
    @JvmField var height: Int = 0

    @JsonField(json = "width")
    @JvmField var width: Int = 0

    @JsonField(json = "type")
    private var mType: Int = 0

    /**
     * Only set through setEqualValue; equals compares it after the base class's check.
     */
    @JsonField
    private var mEqualValue: Int = 0

    @JsonField(json = "my")
    private var isMy: Boolean = false

    @JsonField(json = "commentCnt")
    @JvmField var commentsCnt: Int = 0

    @JsonField(json = "likesCnt")
    @JvmField var likesCnt: Int = 0

    /**
     * Filled from the JSON key "downloadsCnt", not from a views count.
     */
    @JsonField(json = "downloadsCnt")
    @JvmField var viewsCnt: Int = 0

    @JsonField(json = "saveLink")
    @JvmField var saveLink: String? = null

    @JsonField(json = "extType")
    @JvmField var extType: Int = 0

    @JsonField(json = "preview_token")
    @JvmField var previewToken: String? = null

    @JsonField()
    @JvmField var parentActionBarInfo: ActionBarInfo? = null

    @JsonField(json = "showLink")
    @JvmField var showLink: String? = null

    @JsonField(json = "hidden")
    @JvmField var hidden: Boolean = false

    @JsonField(json = "blurred")
    private var blurred: Boolean = false

    public fun isMy(): Boolean{
        return isMy
    }

    /**
     * Cuts everything from the first '?' to the end, so "a/b.jpg?x=1" becomes "a/b.jpg"; null
     * clears the link. Returns this for chaining.
     */
    fun setLink(link: String?) : PictureModel{
        if(link != null) {
            val pat = Pattern.compile("\\?.*")
            this.link = pat.matcher(link).replaceFirst("")
        }
        else this.link = null
        return this
    }

    @JsonField(json = "link")
    @JvmField var link: String? = null

    fun getCommentsCnt(): Int {
        return commentsCnt
    }

    fun getViewsCnt(): Int {
        return viewsCnt
    }

    fun getExtType(): Int {
        return extType
    }

    fun getLikesCnt(): Int {
        return likesCnt
    }
    /**
     * The weak reference lets the wrapper be collected, so getAttachmentsWrapper can return null
     * even after a set.
     */
    private var mAttachmentsWrapper = WeakReference<AttachmentsWrapper>(null)

    @JsonField
    private var mListParams: RequestParams? = null

    @JsonField(json = "nid")
    private var outerId: Int = 0

    @JsonField(json = "adult")
    private var mAdult: Int = 0


    fun getAttachmentsWrapper(): AttachmentsWrapper? {
        return mAttachmentsWrapper.get()
    }

    fun getListParams(): RequestParams? {
        return mListParams
    }

    fun getMListParams(): RequestParams? {
        return mListParams
    }

    fun getParentActionBarInfo(): ActionBarInfo? {
        return parentActionBarInfo
    }

    fun setAttachmentsWrapper(value: AttachmentsWrapper?) {
        mAttachmentsWrapper = WeakReference<AttachmentsWrapper>(value)
    }

    /** The list request under the property name its callers set. */
    var listParams: RequestParams?
        @JvmName("listParamsValue") get() = mListParams
        @JvmName("assignListParams") set(value) {
            mListParams = value
        }

    fun setListParams(value: RequestParams) {
        mListParams = value
    }

    fun setMListParams(mListParams: RequestParams?) {
        this.mListParams = mListParams
    }

    fun setParentActionBarInfo(parentActionBarInfo: ActionBarInfoSource?) {
        this.parentActionBarInfo = parentActionBarInfo
    }

    constructor(): super(){
    }

    constructor(string: String?) : super(string) {
    }

    constructor(attributes: JSONObject?) : super(attributes) {
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Two pictures are equal only when the base class says so and their mEqualValue matches.
     */
    override fun equals(other: Any?): Boolean {
        var tRet: Boolean = super.equals(other)
        if (!tRet)
            return tRet

        return other is PictureModel && this.mEqualValue == other.mEqualValue
    }

    public override fun getBlurred(): Boolean {
        return blurred
    }

    public fun getDirId(): Int {
        return dirId
    }

    public fun getFileURL(): String? {
        return fileURL
    }

    public fun getFullLink(): String? {
        return fullLink
    }

    public override fun getHeight(): Int {
        return height
    }

    public override fun getHidden(): Boolean {
        return hidden
    }

    public fun getLink(): String? {
        return link
    }

    public fun getMType(): Int {
        return mType
    }

    public override fun getOuterId(): Int {
        return outerId
    }

    public fun getPreviewToken(): String? {
        return previewToken
    }

    public override fun getRatio(): Double {
        return ratio
    }

    fun getSaveLink(): String?{
        return saveLink
    }

    public fun getShowLink(): String? {
        return showLink
    }

    public fun getThumbLink(): String? {
        return thumbLink
    }

    /**
     * Returns thumbLink, the same value as getThumbLink.
     */
    public fun getThumbURL(): String? {
        return thumbLink
    }

    /**
     * Renamed on the JVM so its getter does not clash with the explicit getType method.
     */
    @get:JvmName("typeValue")
    val type: Int
        get() = getType()

    public fun getType(): Int {
        return mType
    }

    /**
     * Returns the cleaned link, not fileURL.
     */
    public override fun getURL(): String? {
        return link
    }

    public override fun getWidth(): Int {
        return width
    }

    /**
     * Uses -1 as the unset marker for outerId, dirId and mType, and empty strings for the three
     * links.
     */
    override fun init() {
        super.init()

        outerId = -1
        link = ""
        fullLink = ""
        thumbLink = ""
        dirId = -1
        ratio = 1.0
        mType = -1
        isMy = false
        commentsCnt = 0
        viewsCnt = 0
        saveLink = null
        fileURL = null
        parentActionBarInfo = null
        extType = 0
        previewToken = null
    }

    /**
     * The order of writes must match the reads in unpack. commentsCnt, likesCnt, viewsCnt,
     * saveLink, extType, mAdult, mEqualValue, the list params and parentActionBarInfo are not
     * written, so after a pack and unpack they keep whatever init or earlier calls set.
     */
    @Override
    override fun pack(stream: PackStream, constructor: Int): PictureModel {
        super.pack(stream, constructor)

        stream.writeInt(getOuterId())
        stream.writeString(link)
        stream.writeString(fullLink)
        stream.writeString(thumbLink)
        stream.writeInt(dirId)
        stream.writeDouble(getRatio())
        stream.writeInt(getHeight())
        stream.writeInt(getWidth())
        stream.writeInt(mType)
        stream.writeBoolean(isMy())
        stream.writeString(getFileURL())
        stream.writeString(showLink)
        stream.writeString(previewToken)
        stream.writeBoolean(getHidden())
        stream.writeBoolean(getBlurred())
        return this
    }

    /**
     * Changes the caller's JSONObject in place: keys are renamed or copied so that the base
     * class's mapping in super.setAttributes picks them up. That is why the rewriting happens
     * before the super call.
     */
    @Override
    override fun setAttributes(json: JSONObject): BaseModel {
        try {
            // True only when "my" is present and greater than 0.
            isMy = if (json.has("my") && json.optInt("my", 0) > 0) true else false
            setHidden(if (json.optInt("hidden", 0) == 1) true else false)
            // A picture counts as blurred when "showLinkUnblurred" has a non-empty value.
            setBlurred(!TextUtils.isEmpty(json.optString("showLinkUnblurred", "")))
            if(json.has("preview")){
                val previewObj = json.getJSONObject("preview")
                // A preview object without "extType" throws here, and the catch then skips all
                // renames below, including downloadLink, previewURL, size and commentsCnt.
                if(previewObj.getInt("extType")==7){
                    if(previewObj.has("downloadLink"))
                        json.put("fullLink", previewObj.getString("downloadLink"))
                    if(previewObj.has("showLink")) {
                        json.put("showLink", previewObj.getString("showLink"))
                    }
                }
                if(previewObj.has("preview_token"))
                    json.put("preview_token", previewObj.getString("preview_token"))
            }

            // Runs after the preview step, so "downloadLinkSSL", or failing that "downloadLink",
            // replaces any fullLink taken from the preview. The SSL key wins when both are
            // present.
            if (json.has("downloadLinkSSL"))
                json.put("fullLink", json.get("downloadLinkSSL"))
            else if (json.has("downloadLink"))
                json.put("fullLink", json.get("downloadLink"))

            if (json.has("previewURL"))
                json.put("thumbLink", json.get("previewURL"))

            // Copies the nested size to the top-level keys that height and width are mapped from.
            // A size object missing either key throws and skips commentsCnt.
            if (json.has("size")) {
                json.put("height", json.getJSONObject("size").getInt("height"))
                json.put("width", json.getJSONObject("size").getInt("width"))
            }

            // Read directly because the JSON uses "commentsCnt" while the field is mapped from
            // "commentCnt".
            if(json.has("commentsCnt")){
                commentsCnt = json.getInt("commentsCnt");
            }

        } catch (e: JSONException) {
            e.printStackTrace();
        }

        super.setAttributes(json);

        // Takes extType from the preview only if the base mapping left it at 0; a missing preview
        // or preview extType leaves it unchanged.
        try{
            val preview = json.getJSONObject("preview")
            if(extType == 0)
                extType = preview.getInt("extType")
        }
        catch (e: JSONException){
        }

        // remove all after '?' in link
        if (!TextUtils.isEmpty(this.link)) {
            val pat = Pattern.compile("\\?.*")
            val m = pat.matcher(this.link!!)
            this.link = m.replaceFirst("")
        } else {
            // An empty link falls back to showLink as it is, query string included.
            this.link = showLink
        }

        // remove all after '?' in fullLink
        if (!TextUtils.isEmpty(this.fullLink)) {
            val pat = Pattern.compile("\\?.*")
            val m = pat.matcher(this.fullLink!!)
            this.fullLink = m.replaceFirst("")
        }

        // remove all after '?' in thumbLink
        if (!TextUtils.isEmpty(this.thumbLink)) {
            val pat = Pattern.compile("\\?.*")
            val m = pat.matcher(this.thumbLink!!)
            this.thumbLink = m.replaceFirst("")
        }
        return this
    }

    fun setBlurred(value: Boolean) {
        this.blurred = value
    }

    fun setDirId(value: Int) {
        this.dirId = value
    }

    fun setEqualValue(value: Int) {
        this.mEqualValue = value
    }

    fun setFullLink(value: String?) {
        fullLink = value
    }

    fun setRawLink(value: String?) {
        link = value
    }

    fun setMType(value: Int) {
        this.mType = value
    }

    fun setRatioValue(value: Double) {
        this.ratio = value
    }

    /**
     * Keeps the ratio at least 0.5: for example, 0.3 is stored as 0.5, while 1.2 is stored
     * unchanged.
     */
    fun setRatio(value: Double): PictureModel {
        setRatioValue(if (value < 0.5) 0.5 else value)

        return this
    }

    fun setHeight(value: Int) {
        height = value

    }

    fun setWidth(value: Int) {
        width = value
    }

    public override fun setOuterId(value: Int) {
        outerId = value
    }

    public fun setHidden(value: Boolean) {
        this.hidden = value
    }

    /**
     * Reads the fields in the order pack writes them. Each read passes true to the stream,
     * whatever exception value is given.
     */
    public override fun unpack(
        stream: PackStream,
        readConstructor: Boolean,
        exception: Boolean
    ): PictureModel {
        super.unpack(stream, readConstructor, exception)

        setOuterId(stream.readInt(true))
        setRawLink(stream.readString(true))
        setFullLink(stream.readString(true))
        setThumbLink(stream.readString(true))
        setDirId(stream.readInt(true))
        setRatioValue(stream.readDouble(true))
        setHeight(stream.readInt(true))
        setWidth(stream.readInt(true))
        setMType(stream.readInt(true))
        isMy = stream.readBoolean(true)
        fileURL = stream.readString(true)
        setShowLink(stream.readString(true))
        setPreviewToken(stream.readString(true))
        setHidden(stream.readBoolean(true))
        setBlurred(stream.readBoolean(true))
        return this
    }

    public fun setExtType(extType: Int) {
        this.extType = extType
    }

    public fun setPreviewToken(previewToken: String?) {
        this.previewToken = previewToken
    }

    public fun setSaveLink(value: String?) {
        saveLink = value
    }

    public fun setShowLink(value: String?) {
        this.showLink = value
    }

    public fun setThumbLink(value: String?){
        this.thumbLink = value
    }

    /**
     * True when the value mapped from "adult" is positive.
     */
    public fun isAdult(): Boolean {
        return if(mAdult > 0) true else false
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
