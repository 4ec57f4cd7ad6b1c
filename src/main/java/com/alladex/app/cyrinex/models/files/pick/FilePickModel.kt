/*
 * Models a single file in the picker with its URLs, counters, name, extension and local copy. The
 * URL is stored without its query string both when BaseModel maps it from JSON, via setAttributes,
 * and when it is set through url. previewUri chooses the address to show from the local URI, from
 * the name and extension, or from the preview URL.
 */
package com.alladex.app.cyrinex.models.files.pick

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import creator.ModelCreator

import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.Cacheable
import com.alladex.app.cyrinex.models.base.JsonField

import java.util.regex.Pattern

import org.json.JSONObject

class FilePickModel : BaseFilePickModel {

    constructor(attributes: JSONObject?) : super(attributes)

    constructor(parcel: Parcel?) : super(parcel)

    constructor() : super()

    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        mUrl = mUrl?.let{Pattern.compile("\\?.*").matcher(it).replaceFirst("")}

        return this
    }

    @JsonField(json = "URL")
    private var mUrl: String? = null

    // The query part of the URL is dropped
    var url: String? get() = mUrl
        set(value) {
            mUrl = value?.let{Pattern.compile("\\?.*").matcher(it).replaceFirst("")}
        }


    @JsonField(json = "adult")
    var isAdult: Boolean = false



    @JsonField(json = "commentsCnt")
    var commentsCnt: Int = 0

    @JsonField(json = "downloadsCnt")
    var downloadsCnt: Int = 0

    @JsonField(json = "sharesCnt")
    var sharesCnt: Int = 0

    @JsonField(json = "blocked")
    var isBlocked: Boolean = false

    /**
     * A non-empty local URI wins; otherwise type 5 or 6 gives a relative name such as "clip.mp4"
     * from name "clip" and ext "mp4", and any other type uses previewUrl.
     */
    val previewUri: Uri
            get() {
        return Uri.parse(
                if (!TextUtils.isEmpty(mLocalUri)){
                    mLocalUri
                } else if (listOf(5, 6).contains(type)){
                    "${getName()}.$ext"
                } else{
                    previewUrl
                }
        )
    }

    @JsonField(json = "previewURL")
    var previewUrl: String? = null

    @JsonField(json = "fileext")
    var ext: String? = null

    @Cacheable
    @JsonField(json = "filename")
    private var mName: String? = null

    /**
     * Goes through getHtml with the field's name as a string, so that string must match mName.
     */
    fun getName(): String? = getHtml("mName").toString()
    fun setName(name: String?) {mName = name}

    @JsonField(json = "weight")
    var weight : String? = null

    @JsonField(json = "ratio")
    var ratio: Double = 0.0

    @JsonField
    private var mLocalUri: String? = null

    fun getLocalUri(): Uri = Uri.parse(mLocalUri)
    fun setLocalUri(value: Uri){
        mLocalUri = value.toString()
    }

    private var mResize = true

    /**
     * Returns this so the call can be chained after construction.
     */
    fun resize(resize: Boolean): FilePickModel{
        mResize = resize
        return this
    }

    public override fun init(){
        super.init()

        mUrl = ""
        isAdult = false
        isBlocked = false
        commentsCnt = 0
        downloadsCnt = 0
        sharesCnt = 0
        previewUrl = ""
        ext = ""
        mName = ""
        weight = ""
        mLocalUri = ""
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)

    }


}
