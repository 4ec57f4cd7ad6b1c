/*
 * A karma value paired with a url, filled from the "url" and "karma" JSON keys and written to and
 * read from a PackStream in one fixed order.
 */
package com.alladex.app.cyrinex.models.user

import android.os.Parcelable
import app.attach.PackStream
import creator.ModelCreator
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel

class KarmaStatusModel : BaseModel() {
    @JsonField(json = "url")
    var url: String? = null
        get() = field

    @JsonField(json = "karma")
    var karma = 0.0

    override fun init() {
        super.init()
        // An empty string rather than null, so a reset model packs an empty url.
        url = ""
        karma = 0.0
    }

    override fun pack(stream: PackStream, constructor: Int): KarmaStatusModel {
        super.pack(stream, constructor)
        stream.writeString(url)
        stream.writeDouble(karma)
        return this
    }

    /**
     * Reads url, then karma, after the base fields, matching pack; a changed order on one side
     * would shift every value read.
     */
    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): KarmaStatusModel {
        super.unpack(stream, readConstructor, exception)
        url = stream.readString(exception)
        karma = stream.readDouble(exception)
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
