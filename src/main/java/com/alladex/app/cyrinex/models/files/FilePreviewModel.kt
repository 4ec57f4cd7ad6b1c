/*
 * Holds a file's preview picture and, when the attachment is a picture, its full picture, filled
 * either from a JSON object or from a binary pack stream, and serves them as a media item. Size,
 * URL and token accessors read through the wrapped preview picture model and return zero or an
 * empty string when it is absent. pack and unpack must agree on one field order: id, type,
 * extType, a flag with the preview picture, a flag with the picture, then the hidden flag. display
 * hands the preview token to a shared loader before it builds a preview view bound to this model.
 */
package com.alladex.app.cyrinex.models.files

import android.content.Context
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import app.attach.AppUtils
import app.attach.PackStream
import attachments.AttachmentsWrapper
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import preview.PreviewTokenStore as AnnotationLoader
import logging.Logger2
import app.filepage.MediaItem
import org.json.JSONException
import org.json.JSONObject
import app.upload.RequestParams
import creator.ModelCreator
import app.chat.format.FilePreviewView

class FilePreviewModel : BaseModel(), MediaItem {

    /**
     * Preview picture that most accessors read through; while it is null, display returns null,
     * the getters return 0, 0.0 or "", and the setters do nothing.
     */
    @JsonField
    private var mPreviewPictureModel: PreviewPictureModel? = null

    @JsonField
    var pictureModel: PictureModel? = null
        private set

    @JsonField(json = "nid")
    private var mId: Int = 0

    @JsonField(json = "type")
    var type: Int = 0
        private set

    @JsonField(json = "extType")
    private var mExtType: Int = 0

    /**
     * The getter's JVM name is changed to hiddenFlag so that it does not clash with the explicit
     * getHidden override below; blurred uses the same pattern.
     */
    @JsonField(json = "hidden")
    @get:JvmName("hiddenFlag") var hidden: Boolean = false
    override fun getHidden() = hidden

    @JsonField(json = "blurred")
    @get:JvmName("blurredFlag") var blurred: Boolean = false
    override fun getBlurred() = blurred

    /**
     * Set through setListParams and read through listParams, which just returns this field.
     */
    var mListParams: RequestParams? = null

    var attachmentsWrapper: AttachmentsWrapper? = null

    val listParams: RequestParams?
        get() = mListParams

    @JsonField
    var apiParams: RequestParams? = null

    @JsonField
    var index: Int = 0

    override fun display(context: Context): View? {
        // The loader is created once and shared; each display with a non-empty token replaces its
        // token. Without a preview picture the token is "", so this step is skipped.
        if (!TextUtils.isEmpty(previewToken)) {
            if (AnnotationLoader.instance == null) {
                AnnotationLoader.instance = AnnotationLoader(1)
            }
            val loader = AnnotationLoader.instance!!
            loader.setToken(previewToken)
        }
        // Nothing to show without a preview picture, so no layout is inflated.
        if (mPreviewPictureModel == null) {
            return null
        }

        val view = FilePreviewView(context)
        // The layout is inflated straight into the view with attachToRoot true, so findViewById on
        // the view finds the container; container and pictures are set before setModel receives
        // this model.
        LayoutInflater.from(view.context)
                .inflate(R.layout.view_attach_file_preview, view, true)
        view.container = view.findViewById(R.id.image_upload_container)
        view.pictures = ArrayList()
        view.setModel(this)
        return view
    }

    val previewToken: String
        get() = if (mPreviewPictureModel != null) mPreviewPictureModel!!.previewToken!! else ""

    /**
     * Falls back to "" when either the preview picture or its thumb URL is null.
     */
    val thumbURL: String
        get() = if (mPreviewPictureModel != null) mPreviewPictureModel!!.thumbURL ?: "" else ""

    fun setListParams(listParams: RequestParams) {
        mListParams = listParams
    }

    /**
     * Packs the model by default.
     *
     * @param stream - [PackStream] object.
     * @return Returns packed model.
     */
    override fun pack(stream: PackStream, constructor: Int): FilePreviewModel {
        // Fields are written after the base fields in the order unpack reads them; changing one
        // side alone shifts every later read.
        super.pack(stream, constructor)
        stream.h(mId)
        stream.h(type)
        stream.h(mExtType)
        // A false flag alone stands for null; a true flag is followed by the nested packed model.
        if (mPreviewPictureModel == null) {
            stream.f(false)
        } else {
            stream.f(true)
            mPreviewPictureModel!!.pack(stream)
        }

        if (pictureModel == null) {
            stream.f(false)
        } else {
            stream.f(true)
            pictureModel!!.pack(stream)
        }
        // The hidden flag comes last, matching the last read in unpack.
        stream.f(hidden)
        return this
    }

    /**
     * Unpacks by default
     *
     * @param stream - [PackStream] object.
     * @return Returns unpacked model.
     */
    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): FilePreviewModel {
        super.unpack(stream, readConstructor, exception)
        // The exception argument is passed unchanged to every read.
        mId = stream.c(exception)
        type = stream.c(exception)
        mExtType = stream.c(exception)
        // A nested model is created only when its flag is true; otherwise the field keeps whatever
        // value it already had.
        if (stream.a(exception)) {
            mPreviewPictureModel = PreviewPictureModel().unpack(stream, true, exception)
        }

        if (stream.a(exception)) {
            pictureModel = PictureModel().unpack(stream, true, exception)
        }
        hidden = stream.a(exception)
        return this
    }

    /**
     * Sets values from the json object to this model fields.
     *
     * @param json - Json object of this model.
     * @return Returns a set model.
     */
    override fun setAttributes(json: JSONObject): FilePreviewModel {
        super.setAttributes(json)
        try {
            // The preview picture is filled from this same JSON object, not from a nested key.
            val previewPictureModel = PreviewPictureModel()
            previewPictureModel.setAttributes(json)
            mPreviewPictureModel = previewPictureModel
            // pictureModel is set only when the parsed attachment is a picture attachment; any
            // other result leaves it unchanged.
            val model = AppUtils.parseAttachmentJson(json, false)
            if (model is AttachModel.PictureAttachModel) {
                pictureModel = model.picture
            }
            // Only the integer 1 marks the file hidden, so 0 or 2 both give false; blurred is true
            // when showLinkUnblurred is any non-empty string.
            hidden = json.optInt("hidden", 0) == 1
            blurred = !TextUtils.isEmpty(json.optString("showLinkUnblurred", ""))
        } catch (e: JSONException) {
            // The error is logged and this model is still returned; fields assigned before the
            // failing call keep their new values.
            Logger2.logError("FILE PREVIEW MODEL ", e, "ERROR")
        }

        return this
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    fun isMy(): Boolean {
        // False whenever there is no preview picture.
        return mPreviewPictureModel != null && mPreviewPictureModel!!.isMy()
    }

    /**
     * @return Returns the ratio of the preview image.
     */
    override fun getRatio(): Double {
        return if (mPreviewPictureModel != null) mPreviewPictureModel!!.getRatio() else 0.0
    }

    override fun getHeight(): Int {
        return if (mPreviewPictureModel != null) mPreviewPictureModel!!.getHeight() else 0
    }

    fun setHeight(value: Int) {
        if (mPreviewPictureModel != null)
            mPreviewPictureModel!!.setHeight(value)
    }

    override fun getWidth(): Int {
        return if (mPreviewPictureModel != null) mPreviewPictureModel!!.getWidth() else 0
    }

    fun setWidth(value: Int) {
        if (mPreviewPictureModel != null)
            mPreviewPictureModel!!.setWidth(value)
    }

    /**
     * @return Returns preview image url.
     */
    override fun getURL(): String {
        return if (mPreviewPictureModel != null) mPreviewPictureModel!!.getURL()!! else ""
    }

    // The address as a property, for the preview that loads it.
    val URL: String
        /**
         * The JVM name urlValue keeps this getter from clashing with the getURL override it calls.
         */
        @JvmName("urlValue") get() = getURL()

    fun setURL(mURL: String) {
        if (mPreviewPictureModel != null)
            mPreviewPictureModel!!.setURL(mURL)
    }

    /**
     * Init model by default.
     */
    override fun init() {
        // Only the picture models, id, type and extType are reset here; hidden, blurred, index and
        // the params keep their values.
        super.init()
        mPreviewPictureModel = null
        pictureModel = null
        mId = 0
        type = 0
        mExtType = 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
