/*
 * Models a lightweight picture preview. It is filled from JSON, where the nested size object is
 * read by hand, and it is packed to and unpacked from a PackStream in one fixed field order.
 * display builds its view. Before that it registers a non-empty preview token with a shared
 * PreviewTokenStore, created on first use. It then returns either a cornered image view, sized
 * from width and height in dp with a placeholder load, or a ChatPictureView built from this model.
 * The preview URL also serves as this model's URL.
 */
package com.alladex.app.cyrinex.models.files

import android.content.Context
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import app.attach.PackStream
import app.attach.AppUtils as ScreenUtils
import app.chat.attach.ChatPictureView
import preview.PreviewTokenStore as AnnotationLoader
import app.filepage.MediaItem
import logging.Logger2
import creator.ModelCreator
import app.upload.RequestParams
import app.attach.AppUtils
import attachments.AttachmentsWrapper
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.views.CorneredImageView
import org.json.JSONException
import org.json.JSONObject

class PreviewPictureModel : BaseModel, MediaItem {

    /**
     * Filled from "previewURL"; getURL returns this value too.
     */
    @JsonField(json = "previewURL")
    @JvmField var thumbURL: String? = null
    private var URL: String? = null
    @JsonField(json = "extType")
    private var mExtType:Int = 0
    @JsonField(json = "filename")
    private var mName: String? = null
    @JsonField(json = "type")
    private var type: Int = 0


    /**
     * Mapped by name; when setAttributes finds a "size" object, its values then overwrite these.
     */
    @JsonField()
    @JvmField var width: Int = 0
    @JsonField()
    @JvmField var height: Int = 0

    /**
     * True when size.strict is greater than 0. It is only set from JSON or a stream and only
     * written by pack.
     */
    private var mStrict: Boolean = false
    @JvmField var isCornered: Boolean = false

    @JsonField(json = "hidden")
    private var hidden: Boolean = false

    @JsonField(json = "blurred")
    private var blurred: Boolean = false

    @JsonField(json = "my")
    private var isMy = false
    @JsonField(json = "preview_token")
    @JvmField var previewToken: String? = null
    @JsonField(json = "nid")
    private var mId: Int = 0

    private var mListParams: RequestParams? = null


    /**
     * unpack must read these fields in exactly this order.
     */
    @Override
    override fun pack(stream: PackStream, constructor: Int): PreviewPictureModel {
        super.pack(stream, constructor)

        stream.writeInt(mId)
        stream.writeString(getThumbURL())
        stream.writeInt(type)
        stream.writeInt(mExtType)
        stream.writeString(mName)
        stream.writeInt(getWidth())
        stream.writeInt(getHeight())
        stream.writeBoolean(mStrict)
        stream.writeBoolean(isCornered)
        stream.writeBoolean(isMy())
        stream.writeString(previewToken)
        stream.writeBoolean(getHidden())
        stream.writeBoolean(getBlurred())
        return this
    }


    constructor() : super() {
    }


    /**
     * Registers the token before building the view, and creates the shared store when none exists
     * yet. In the cornered branch the thumbnail URL must be non-null, because of the !!; init sets
     * it to an empty string.
     */
    override fun display(context: Context): View {
        val ret : View
        if(!previewToken.isNullOrEmpty()) {
            if(AnnotationLoader.instance == null)
                AnnotationLoader.instance = AnnotationLoader(1)
            AnnotationLoader.instance!!.registerToken(previewToken!!)
        }
        if(isCornered){
            val imgView: CorneredImageView = CorneredImageView(context)
            imgView.setWidth(ScreenUtils.dpToPx(getWidth()))
            imgView.setHeight(ScreenUtils.dpToPx(getHeight()))
            AppUtils.loadPlaceholderImage(getThumbURL()!!, imgView);
            imgView.contentDescription = mName
            ret = imgView
        }
        else{
            ret = ChatPictureView(context, this)
        }

        return ret
    }

    /**
     * Always returns null for previews.
     */
    fun getAttachmentsWrapper(): AttachmentsWrapper? {
        return null
    }

    fun getListParams(): RequestParams? {
        return mListParams
    }

    fun setListParams(value: RequestParams) {
        mListParams = value
    }

    override fun getBlurred(): Boolean {
        return blurred
    }

    override fun getHeight(): Int {
        return height
    }

    override fun getHidden(): Boolean {
        return hidden
    }

    fun getPreviewToken(): String? {
        return previewToken
    }
    /**
     * Width divided by height as a double, for example 300 by 200 gives 1.5. With a height of 0,
     * Kotlin double division gives Infinity, or NaN when the width is also 0.
     */
    override fun getRatio(): Double {
        return (getWidth() *1.0/ getHeight())
    }

    fun getThumbURL(): String? {
        return thumbURL
    }

    fun getType(): Int {
        return type
    }

    override fun getURL(): String? {
        return getThumbURL()
    }

    override fun getWidth(): Int {
        return width
    }

    /**
     * previewToken is reset to an empty string, which display treats as no token to register.
     */
    override fun init() {
        super.init()

        mId = -1
        setThumbURL("")
        mName=""
        type=0
        mExtType=0
        setWidth(0)
        setHeight(0)
        mStrict=false
        isCornered=false
        isMy=false
        previewToken=""

    }

    fun isCornered(): Boolean{
        return isCornered
    }

    fun isMy(): Boolean {
        return isMy
    }

    fun setBlurred(value: Boolean) {
        blurred = value
    }

    fun setCornered(value: Boolean) {
        isCornered = value
    }

    fun setHeight(value: Int) {
        height = value
    }

    fun setHidden(value: Boolean) {
        this.hidden = value;
    }

    fun setThumbURL(thumbURL: String?) {
        this.thumbURL = thumbURL
    }

    fun setURL(value: String?) {
        URL = value
    }

    fun setWidth(value: Int) {
        width = value
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Passes the caller's exception flag to every read, in the same order pack writes.
     */
    override fun unpack(
        stream: PackStream,
        readConstructor: Boolean,
        exception: Boolean
    ): PreviewPictureModel {
        super.unpack(stream, readConstructor, exception)

        mId = stream.readInt(exception)
        setThumbURL(stream.readString(exception))
        type = stream.readInt(exception)
        mExtType = stream.readInt(exception)
        mName = stream.readString(exception)
        setWidth(stream.readInt(exception))
        setHeight(stream.readInt(exception))
        mStrict = stream.readBoolean(exception)
        isCornered = stream.readBoolean(exception)
        isMy = stream.readBoolean(exception)
        previewToken = stream.readString(exception)
        setHidden(stream.readBoolean(exception))
        setBlurred(stream.readBoolean(exception))
        return this
    }

    /**
     * The base class maps the fields first, and then the size values override width and height. A
     * JSONException, for example a size object without "width", is logged and leaves my, hidden
     * and blurred as they were.
     */
    @Override
    override fun setAttributes(attributes: JSONObject) : PreviewPictureModel{
        super.setAttributes(attributes);
        try {

            if (attributes.has("size")) {
                val sizeObj = attributes.getJSONObject("size")
                setWidth(sizeObj.getInt("width"));
                setHeight(sizeObj.getInt("height"));
                val strictInt = sizeObj.optInt("strict", 0)
                mStrict = (if (strictInt > 0) true else false)
            }

            isMy = (if (attributes.optInt("my", 0) > 0) true else false)
            setHidden(if (attributes.optInt("hidden", 0) == 1) true else false)
            setBlurred(!TextUtils.isEmpty(attributes.optString("showLinkUnblurred", "")))
        } catch (e:JSONException ) {
            Logger2.log("PREVIEW PICTURE MODEL ", e, "ERROR");
        }
        return this;
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }

}
