/*
 * A tag record with a display name, its lowercase form, a usage count and a checked flag, filled
 * from JSON through the @JsonField keys and carried through PackStream by pack and unpack. Both
 * list the same fields in the same order (name, lcName, useCnt, checked), each after the base
 * fields handled by super. setAttributes then sets checked again from the raw JSON number.
 */
package com.alladex.app.cyrinex.models.tags

import android.os.Parcelable
import app.attach.PackStream
import creator.ModelCreator
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import logging.Logger2
import org.json.JSONException
import org.json.JSONObject

class TagModel : BaseModel() {
    @JsonField(json = "user_tid")
    private var outerId = 0
    override fun getOuterId(): Int = outerId
    override fun setOuterId(value: Int) { outerId = value }

    @JsonField(json = "name")
    var name: String? = null

    @JsonField(json = "lc_name")
    var lcName: String? = null

    @JsonField(json = "count_accessible_objects")
    var useCnt = 0

    @JsonField(json = "checked")
    var checked = false

    override fun init() {
        super.init()
        // Reset to empty strings rather than null, so a fresh tag packs two empty strings.
        name = ""
        lcName = ""
        checked = false
        useCnt = 0
    }

    override fun pack(stream: PackStream, constructor: Int): TagModel {
        super.pack(stream, constructor)
        stream.writeString(name)
        stream.writeString(lcName)
        stream.writeInt(useCnt)
        stream.writeBoolean(checked)
        return this
    }

    /**
     * Reads in the same order pack writes; swapping any two lines would misread every later field.
     */
    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): TagModel {
        super.unpack(stream, readConstructor, exception)
        name = stream.readString(exception)
        lcName = stream.readString(exception)
        useCnt = stream.readInt(exception)
        checked = stream.readBoolean(exception)
        return this
    }

    override fun setAttributes(json: JSONObject): TagModel {
        super.setAttributes(json)
        try {
            // "checked" arrives as a number; any positive value means checked
            var checkedResult = false
            // For example "checked": 2 gives true, while 0, a negative value or a missing key
            // gives false; optInt falls back to 0 when the value is not a number.
            if (json.has("checked") && json.optInt("checked", 0) > 0) checkedResult = true
            checked = checkedResult
        } catch (e: JSONException) {
            Logger2.log("TAG MODEL ", e, "ERROR")
        }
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
