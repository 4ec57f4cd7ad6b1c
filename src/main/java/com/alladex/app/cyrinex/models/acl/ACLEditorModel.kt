/*
 * Holds the access-rights editor state for one object: its id and type, a list of selectable
 * groups and an optional current group. pack writes these fields to a PackStream in a fixed order,
 * and unpack reads them back in that same order. The nested ACLGroupModel holds one group's
 * caption, icon, type and selection flag, packs itself the same way, and turns its icon name into
 * an asset drawable. JsonField annotations map the JSON keys, and init resets each field declared
 * here to its empty default.
 */
package com.alladex.app.cyrinex.models.acl

import android.graphics.drawable.Drawable
import android.os.Parcelable

import app.attach.PackStream
import creator.ModelCreator
import logging.Logger2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class ACLEditorModel: BaseModel() {

    @JsonField(json = "obj_id")
    var objectId: Int = 0

    @JsonField(json = "obj_type")
    var objectType: Int = 0

    @JsonField(json = "virtual_groups")
    var virtualGroups: ArrayList<ACLGroupModel> = ArrayList()

    @JsonField(json = "current_group")
    var currentGroup: ACLGroupModel? = null

    /**
     * After the base fields the layout is objectId, objectType, the group count, each group, then
     * a presence flag followed by currentGroup only when it is non-null; two groups and no current
     * group give int, int, 2, group, group, false.
     */
    override fun pack(stream: PackStream, constructor: Int): ACLEditorModel {
        super.pack(stream, constructor)
        stream.writeInt(objectId)
        stream.writeInt(objectType)
        val size = virtualGroups.size
        stream.writeInt(size)
        for (i in 0 until size) {
            val itm = virtualGroups[i]
            itm.pack(stream)
        }
        if(currentGroup == null) stream.writeBoolean(false)
        else{
            stream.writeBoolean(true)
            currentGroup!!.pack(stream)
        }
        return this
    }

    /**
     * Must read exactly the layout pack writes. Decoded groups are appended to virtualGroups in
     * stream order, and currentGroup keeps its existing value when the presence flag is false.
     */
    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): ACLEditorModel {
        super.unpack(stream, readConstructor, exception)

        objectId = stream.readInt(exception)
        objectType = stream.readInt(exception)
        val count = stream.readInt(exception)
        for (i in 0 until count) {
            val itm = ACLGroupModel()
            itm.unpack(stream, true, exception)
            virtualGroups.add(itm)
        }
        val needCurrent = stream.readBoolean(exception)
        if(needCurrent){
            currentGroup = ACLGroupModel().unpack(stream, true, exception)
        }
        return this
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun init() {
        super.init()
        objectId = 0
        objectType = 0
        virtualGroups = ArrayList()
        currentGroup = null
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }

    class ACLGroupModel : BaseModel() {

        @JsonField(json = "caption")
        var caption: String = ""

        @JsonField(json = "icon")
        var icon: String = ""

        @JsonField(json = "type")
        var type: Int = 0

        @JsonField(json = "is_selected")
        var isSelected: Boolean = false

        /**
         * Appends "_2x.png" to icon, so an icon of "lock" loads "lock_2x.png"; nothing is cached,
         * so each call loads the asset again.
         */
        fun getIconDrawable(): Drawable{
            return SpacesChatsApp.loadAssetDrawable("${icon}_2x.png")
        }

        /**
         * The JvmName stops this property's getter from clashing on the JVM with
         * getIconDrawable(), since both would otherwise get that name.
         */
        @get:JvmName("iconDrawableValue")
        val iconDrawable: Drawable
            get() = getIconDrawable()

        /**
         * Writes icon, type, caption and isSelected in that order, which is not the declaration
         * order; unpack reads them back in this same order.
         */
        override fun pack(stream: PackStream, constructor: Int): ACLGroupModel {
            super.pack(stream, constructor)
            stream.writeString(icon)
            stream.writeInt(type)
            stream.writeString(caption)
            stream.writeBoolean(isSelected)
            return this
        }

        override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): ACLGroupModel {
            super.unpack(stream, readConstructor, exception)
            icon = stream.readString(exception)
            type = stream.readInt(exception)
            caption = stream.readString(exception)
            isSelected = stream.readBoolean(exception)
            return this
        }

        /**
         * isSelected is true only when "is_selected" is present and reads as an int above zero: 1
         * gives true, while 0, a missing key or a non-numeric value gives false.
         */
        override fun setAttributes(json: JSONObject): ACLGroupModel {
            super.setAttributes(json)
            try {
                isSelected = json.has("is_selected") && json.optInt("is_selected", 0) > 0
            } catch (e: JSONException) {
                Logger2.log("ACL GROUP MODEL ", e, "ERROR")
            }
            return this
        }

        override fun clone(): Any {
            return super.clone()
        }

        override fun init() {
            super.init()
            icon = ""
            type = 0
            caption = ""
            isSelected = false
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
        }
    }
}
