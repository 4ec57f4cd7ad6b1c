/*
 * Holds a country's id, name and short name, filled from JSON through JsonField annotations. pack
 * writes the three fields into a PackStream after the base class's data, and unpack reads them
 * back in the same order. Equality compares all three fields. The flag image is an asset whose
 * path is built from shortName. The class is open, so subclasses can extend it.
 */
package com.alladex.app.cyrinex.models

import android.graphics.drawable.Drawable
import android.os.Parcelable

import app.attach.PackStream

import creator.ModelCreator

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel

import java.io.IOException

open class CountryModel : BaseModel() {

    @JsonField(json = "id")
    private var outerId = 0
    override fun getOuterId(): Int = outerId
    override fun setOuterId(value: Int) { outerId = value }
    @JsonField(json = "name")
    var name = ""
    @JsonField(json = "short_name")
    var shortName: String? = null

    //region overrides
    override fun equals(other: Any?): Boolean {
        if (other is CountryModel){
            // shortName is nullable, and == treats two nulls as equal.
            return other.name == name && other.shortName == shortName && other.outerId == outerId
        }
        return false
    }
    override fun init() {
        super.init()
        outerId = 0
        name = ""
        // init sets shortName to the empty string, not null.
        shortName = ""
    }

    override fun pack(stream: PackStream, constructor: Int): CountryModel {
        super.pack(stream, constructor)
        stream.writeInt(outerId)
        stream.writeString(name)
        // Written as the last field; unpack must read it last as well.
        stream.writeString(shortName)
        return this
    }

    override fun unpack(
        stream: PackStream,
        readConstructor: Boolean,
        exception: Boolean
    ): CountryModel {
        super.unpack(stream, readConstructor, exception)
        outerId = stream.readInt(exception)
        name = stream.readString(exception)
        shortName = stream.readString(exception)
        return this
    }

    /**
     * Declared for Java callers, because opening the asset can throw IOException; a null decode
     * result throws at the !! instead.
     */
    @get:Throws(IOException::class)
    val iconDrawable: Drawable get() {
        val dr = SpacesChatsApp.instance!!.assets.open("flags/${shortName}p_2x.png").use { Drawable.createFromStream(it, null) }
        return dr!!
    }

    //endregion

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
