/*
 * Stores a path as an ordered list of LinkModel objects. It writes that list to a PackStream and
 * reads it back.
 */
package com.alladex.app.cyrinex.models

import app.attach.PackStream
import creator.ModelCreator
import android.os.Parcelable
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import java.util.ArrayList

/**
 * This model stores a path of link objects.
 */
class LocationModel : BaseModel() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }

    @field:JsonField(json = "path")
    var path: ArrayList<LinkModel>? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun init() {
        super.init()
        path = arrayListOf()
    }

    override fun pack(stream: PackStream, excepSupported: Int): LocationModel {
        super.pack(stream, excepSupported)
        // The count comes first so that unpack knows how many links to read.
        stream.writeInt(path!!.size)
        for (linkModel in path!!) {
            // Each link is packed with 0 as its second argument.
            linkModel.pack(stream, 0)
        }
        return this
    }

    override fun unpack(
        stream: PackStream,
        readVersion: Boolean,
        keep: Boolean
    ): LocationModel {
        super.unpack(stream, readVersion, keep)
        // The read count sets how many links follow, so a count of 3 reads three links. They are
        // appended to path, so path must already be non-null, as init makes it, and any existing
        // entries stay in front.
        var l = stream.readInt(keep)
        for (i in 0 until l) {
            path!!.add(LinkModel().unpack(stream, true, keep))
        }
        return this
    }
}
