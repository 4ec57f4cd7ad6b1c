/*
 * Holds a user's dating status: whether dating was requested, whether it is banned, and an integer
 * value. Both flags are taken from numeric JSON values in setAttributes, pack and unpack write and
 * read the three fields in one order, and display binds the model to a DatingStatusView.
 */
package com.alladex.app.cyrinex.models.user.welsarix

import android.content.Context
import android.os.Parcelable
import android.view.View
import app.welsarix.ui.DatingStatusView
import app.attach.PackStream
import creator.ModelCreator
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import logging.Logger2
import org.json.JSONException
import org.json.JSONObject

class WelsarixDatingEditModel() : BaseModel() {

    @JsonField(json = "dating_requested")
    var datingRequested = false

    @JsonField(json = "dating_banned")
    var datingBanned = false

    @JsonField(json = "value")
    var value = 0

    /**
     * The two flags arrive as numbers, so each becomes true only when its key holds a value above
     * zero; dating_banned set to 2 gives true, while 0 or a missing key leaves the flag as it was.
     * The declared return type is BaseModel, so callers need a cast to reach these fields.
     */
    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        try {
            if (json.has("dating_requested") && json.optInt("dating_requested", 0) > 0)
                datingRequested = true
            if (json.has("dating_banned") && json.optInt("dating_banned", 0) > 0)
                datingBanned = true
        } catch (e: JSONException) {
            Logger2.logError("WELSARIX DATING EDIT MODEL ERROR ", e, "ERROR")
        }
        return this
    }

    //[[---------------------------------- Pack/Unpack/Reset ----------------------------------]]

    override fun pack(stream: PackStream, constructor: Int) : WelsarixDatingEditModel {
        super.pack(stream, constructor)
        // The order here must match unpack: requested, then banned, then value.
        stream.writeBoolean(datingRequested)
        stream.writeBoolean(datingBanned)
        stream.writeInt(value)
        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean) : WelsarixDatingEditModel {
        super.unpack(stream, readConstructor, exception)
        datingRequested = stream.readBoolean(exception)
        datingBanned = stream.readBoolean(exception)
        value = stream.readInt(exception)
        return this
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone() = super.clone()

    override fun display(context: Context): View = DatingStatusView(context).also { it.setModel(this) }

    override fun init() {
        super.init()
        datingRequested = false
        datingBanned = false
        value = 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }

}
