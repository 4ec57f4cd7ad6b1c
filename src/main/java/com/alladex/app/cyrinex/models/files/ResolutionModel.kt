/*
 * Describes one rendition of a video: its pixel height, a link and whether it has been converted.
 * The same three fields travel through JSON keys and through the binary PackStream, where pack and
 * unpack must write and read them in one order after the base fields.
 */
package com.alladex.app.cyrinex.models.files

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import app.attach.PackStream
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import creator.ModelCreator
import org.json.JSONObject

class ResolutionModel : BaseModel {
    @JsonField(json = "converted")
    var isConverted = false

    @JsonField(json = "link")
    var link: String? = null

    @JsonField(json = "res")
    var height = 0
    /**
     * Label built from the height, e.g. height 720 gives "720p".
     */
    val p: String
        get() = "${height}p"
    /**
     * Null when link is null or empty, so no Uri is ever parsed from a blank string.
     */
    val uri: Uri?
        get() = if (TextUtils.isEmpty(link)) null else Uri.parse(link)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> =
            ModelCreator(12)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    public override fun init() {
        super.init()
        isConverted = false
        link = ""
        // The reset height is 240 rather than 0, so p reads "240p" on a freshly initialised model.
        height = 240
    }

    /**
     * Reads boolean, string and int in exactly the order pack writes them; changing one side
     * without the other misaligns every later read.
     */
    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): ResolutionModel {
        super.unpack(stream, readConstructor, exception)
        isConverted = stream.readBoolean(exception)
        link = stream.readString(exception)
        height = stream.readInt(exception)
        return this
    }

    override fun pack(stream: PackStream, constructor: Int): ResolutionModel {
        super.pack(stream, constructor)
        stream.writeBoolean(isConverted)
        stream.writeString(link)
        stream.writeInt(height)
        return this
    }

    constructor() : super()

    constructor(`in`: Parcel) : super(`in`)

    constructor(str: String) : super(str)

    constructor(jo: JSONObject) : super(jo)
}
