/*
 * An online flag plus two image names, one for online and one for offline, read from JSON and
 * carried through PackStream in the order isOnline, on image, off image. currentIcon picks the
 * image for the flag as it stands when read and prefixes it with the icon URL from the shared
 * InfoModel instance.
 */
package com.alladex.app.cyrinex.models.user

import com.alladex.app.cyrinex.models.InfoModel as InfoModelProvider
import android.os.Parcelable
import app.attach.PackStream
import creator.ModelCreator
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import app.lambdas.StringUtils

class OnlineStatusModel : BaseModel() {
    @JsonField(json = "is_online")
    var isOnline = false

    @JsonField(json = "on_img")
    private var mOnImg: String? = null

    @JsonField(json = "off_img")
    private var mOffImg: String? = null

    // Icon URL base joined with the image matching the current online state
    val currentIcon: String
        get() = StringUtils.concat(InfoModelProvider.getInstance().iconUrl, if (isOnline) mOnImg else mOffImg)

    override fun init() {
        super.init()
        isOnline = false
        // Defaults kept until JSON or unpack replaces them; with isOnline false, currentIcon
        // yields the icon URL followed by "man_off.gif".
        mOnImg = "man_on.gif"
        mOffImg = "man_off.gif"
    }

    /**
     * The write order here has to match the read order in unpack.
     */
    override fun pack(stream: PackStream, constructor: Int): OnlineStatusModel {
        super.pack(stream, constructor)
        stream.writeBoolean(isOnline)
        stream.writeString(mOnImg)
        stream.writeString(mOffImg)
        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): OnlineStatusModel {
        super.unpack(stream, readConstructor, exception)
        // These reads pass the caller's exception flag.
        isOnline = stream.readBoolean(exception)
        mOnImg = stream.readString(exception)
        mOffImg = stream.readString(exception)
        return this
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
