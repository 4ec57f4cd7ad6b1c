/*
 * Holds a city with the ids and names of its country, region and area. The fields are filled from
 * JSON keys through JsonField annotations. pack writes the fields into a PackStream after the base
 * class's data, and unpack reads them back in the same fixed order, so any field added to one must
 * be added at the same position in the other. Equality looks only at name and id. The flag image
 * is an asset whose path is built from shortName.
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

class CityModel() : BaseModel() {

    /**
     * Kept private and exposed through the base class's accessors, so the "id" key fills it while
     * callers use getOuterId/setOuterId.
     */
    @JsonField(json = "id")
    private var outerId = 0
    override fun getOuterId(): Int = outerId
    override fun setOuterId(value: Int) { outerId = value }
    @JsonField(json = "name")
    var name = ""
    @JsonField(json = "country_id")
    var countryId = 0
    @JsonField(json = "country_name")
    var countryName = ""
    @JsonField(json = "short_name")
    var shortName = ""
    @JsonField(json = "region_id")
    var regionId = 0
    @JsonField(json = "region_name")
    var regionName = ""
    @JsonField(json = "area_id")
    var areaId = 0
    @JsonField(json = "area_name")
    var areaName = ""

    //region overrides
    override fun init() {
        super.init()
        outerId = 0
        name = ""
        countryId = 0
        countryName = ""
        shortName = ""
        regionId = 0
        regionName = ""
        areaId = 0
        areaName = ""
    }

    /**
     * Two cities are equal when both name and id match; country, region and area fields are
     * ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (other is CityModel){
            return other.name == name && other.outerId == outerId
        }
        return false
    }

    /**
     * Write order: id, name, country id, country name, short name, region id, region name, area
     * id, area name.
     */
    override fun pack(stream: PackStream, constructor: Int): CityModel {
        super.pack(stream, constructor)
        stream.writeInt(outerId)
        stream.writeString(name)
        stream.writeInt(countryId)
        stream.writeString(countryName)
        stream.writeString(shortName)
        stream.writeInt(regionId)
        stream.writeString(regionName)
        stream.writeInt(areaId)
        stream.writeString(areaName)
        return this
    }

    override fun unpack(
        stream: PackStream,
        readConstructor: Boolean,
        exception: Boolean
    ): CityModel {
        super.unpack(stream, readConstructor, exception)
        // Reads mirror pack's order exactly, and the exception flag is passed through to every
        // read.
        outerId = stream.readInt(exception)
        name = stream.readString(exception)
        countryId = stream.readInt(exception)
        countryName = stream.readString(exception)
        shortName = stream.readString(exception)
        regionId = stream.readInt(exception)
        regionName = stream.readString(exception)
        areaId = stream.readInt(exception)
        areaName = stream.readString(exception)
        return this
    }

    fun getIconDrawable(): Drawable? {
        // For shortName "ab" the path is "flags/abp_2x.png"; use closes the stream, and a missing
        // asset throws IOException to the caller.
        return SpacesChatsApp.instance!!.assets.open("flags/${shortName}p_2x.png").use { Drawable.createFromStream(it, null) }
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
