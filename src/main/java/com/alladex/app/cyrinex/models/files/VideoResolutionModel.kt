/*
 * Extends the link model with a single converted flag, carried through JSON under "converted" and
 * through PackStream after the parent's fields.
 */
package com.alladex.app.cyrinex.models.files

import android.os.Parcelable
import app.attach.PackStream
import com.alladex.app.cyrinex.models.LinkModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import creator.ModelCreator

class VideoResolutionModel : LinkModel(){

    @JsonField(json = "converted")
    var isConverted = false

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Resets the flag after the parent's defaults, so a fresh or reinitialised model counts as not
     * converted.
     */
    override fun init() {
        super.init()
        isConverted = false
    }

    /**
     * The flag is written last, after everything LinkModel writes, and unpack must read it in that
     * same position.
     */
    override fun pack(stream: PackStream, constructor: Int): VideoResolutionModel {
        super.pack(stream, constructor)
        stream.writeBoolean(isConverted)
        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): VideoResolutionModel {
        super.unpack(stream, readConstructor, exception)
        isConverted = stream.readBoolean(exception)
        return this
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> =
            ModelCreator(12)
    }
}
