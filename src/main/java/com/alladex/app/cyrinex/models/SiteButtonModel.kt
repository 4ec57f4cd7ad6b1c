/*
 * Holds a site button's icon, name and value, which are mapped to JSON through the field
 * annotations and written to the pack stream. pack writes the three strings after the base fields,
 * and unpack reads them back in the same order, so the two must change together. init resets all
 * three to empty strings.
 */
package com.alladex.app.cyrinex.models

import app.attach.PackStream

import android.os.Parcelable

import creator.ModelCreator

import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.JsonField

class SiteButtonModel : BaseModel() {
    @JsonField(json = "icon")
    var icon: String = ""

    @JsonField(json = "name")
    var name: String = ""

    @JsonField(json = "value")
    var value: String = ""

    override fun init() {
        super.init()

        icon = ""
        name = ""
        value = ""
    }

    override fun pack(stream: PackStream, constructor: Int): SiteButtonModel {
        super.pack(stream, constructor)
        stream.writeString(icon)
        stream.writeString(name)
        stream.writeString(value)

        return this
    }

    /**
     * The stream must come from pack, since the fields are read as icon, name, value with nothing
     * marking where each one starts.
     */
    override public fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): SiteButtonModel {
        super.unpack(stream, readConstructor, exception)
        icon = stream.readString(exception)
        name = stream.readString(exception)
        value = stream.readString(exception)

        return this
    }

    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
