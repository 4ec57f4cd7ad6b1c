/*
 * Holds the access-rights settings for one object (id, caption, action, inline flag and an
 * optional VirtualGroupsModel) and builds the ACLSettingsView that shows them. display inflates
 * the layout into a new view, wires up its caption, group container and apply button, then passes
 * the model to the view. pack and unpack write and read the fields in one fixed order and nest
 * VirtualGroupsModel, which in turn nests a list of ACLGroupModel entries carrying caption, icon,
 * type, value and a checked flag. fragmentMode is the only field here that is neither JSON-mapped
 * nor packed.
 */
package com.alladex.app.cyrinex.models.acl

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View

import app.attach.PackStream
import creator.ModelCreator
import logging.Logger2
import app.chat.handlers.ClickDispatcher
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.views.acl.ACLSettingsView
import com.alladex.app.cyrinex.views.base.ButtonView

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class ACLSettingsModel: BaseModel() {

    @JsonField(json = "obj_id")
    var objectId: String = ""

    @JsonField(json = "caption")
    var caption: String = ""

    @JsonField(json = "action")
    var action: String = ""

    /**
     * Stays null after unpack when the stream's presence flag is false, and init sets it back to
     * null.
     */
    @JsonField(json = "virtual_groups")
    var virtualGroups: VirtualGroupsModel? = null

    @JsonField(json = "inline")
    var inline: Boolean = false

    /**
     * Copied into the view by display. It has no JsonField, is not packed and is not reset by
     * init, so a new model filled by unpack starts with it false.
     */
    var fragmentMode: Boolean = false

    /**
     * Each call builds a new view. The three group-name fields are blanked first, then the layout
     * is inflated with attachToRoot true, so findViewById on the view itself finds the caption,
     * the group container and the button.
     */
    override fun display(context: Context): View {
        val view = ACLSettingsView(context)

        view.apply {
            groupName = ""
            prevGroupName = ""
            prevGroupValue = ""

            LayoutInflater.from(this.context).inflate(R.layout.view_acl_rights_settings, this, true)

            captionView = findViewById(R.id.privacy_caption_text)

            groupContainer = findViewById(R.id.group_container)

            val btn: ButtonView = findViewById(R.id.apply_privacy_button)

            ButtonView.applyTextColor(btn, R.color.white)
            btn.setOnClickListener(ClickDispatcher(this, btn, 13))
            btn.setRightIcon(R.mipmap.chevron_blue_right_white_2x)

            applyButton = btn

            // fragmentMode and every view reference are assigned before setModel is called, so
            // they are already in place when it runs.
            fragmentMode = this@ACLSettingsModel.fragmentMode
            setModel(this@ACLSettingsModel)
        }
        return view
    }

    /**
     * After the base fields the layout is objectId, caption, action, a presence flag followed by
     * virtualGroups only when it is non-null, then inline; without groups that is three strings,
     * false, inline.
     */
    override fun pack(stream: PackStream, constructor: Int): ACLSettingsModel {
        super.pack(stream, constructor)
        stream.writeString(objectId)
        stream.writeString(caption)
        stream.writeString(action)
        if(virtualGroups == null) stream.writeBoolean(false)
        else{
            stream.writeBoolean(true)
            virtualGroups!!.pack(stream)
        }
        stream.writeBoolean(inline)
        return this
    }

    /**
     * Reads in the order pack writes. inline comes after the optional groups block, so any
     * mismatch in that block shifts every later read.
     */
    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): ACLSettingsModel {
        super.unpack(stream, readConstructor, exception)
        objectId = stream.readString(exception)
        caption = stream.readString(exception)
        action = stream.readString(exception)
        val hasInList = stream.readBoolean(exception)
        if(hasInList){
            virtualGroups = VirtualGroupsModel().unpack(stream, true, exception)
        }
        inline = stream.readBoolean(exception)
        return this
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun init() {
        super.init()
        objectId = ""
        caption = ""
        action = ""
        virtualGroups = null
        inline = false
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }

    class VirtualGroupsModel: BaseModel(){

        /**
         * Decoded from the "list" key; it stays empty when no entries arrive.
         */
        @JsonField(json = "list")
        var virtualGroups: ArrayList<ACLGroupModel> = ArrayList()

        @JsonField(json = "name")
        var name: String = ""

        @JsonField(json = "prev_name")
        var prevName: String = ""

        @JsonField(json = "prev_value")
        var prevValue: String = ""

        /**
         * Writes the group count, each group, then name, prevName and prevValue. unpack reads the
         * count first and appends that many groups in stream order before reading the three
         * strings.
         */
        override fun pack(stream: PackStream, constructor: Int): VirtualGroupsModel {
            super.pack(stream, constructor)
            val size = virtualGroups.size
            stream.writeInt(size)
            for (i in 0 until size) {
                val itm = virtualGroups[i]
                itm.pack(stream)
            }
            stream.writeString(name)
            stream.writeString(prevName)
            stream.writeString(prevValue)
            return this
        }

        override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): VirtualGroupsModel {
            super.unpack(stream, readConstructor, exception)
            val count = stream.readInt(exception)
            for (i in 0 until count){
                val itm = ACLGroupModel()
                itm.unpack(stream, true, exception)
                virtualGroups.add(itm)
            }
            name = stream.readString(exception)
            prevName = stream.readString(exception)
            prevValue = stream.readString(exception)
            return this
        }

        override fun clone(): Any {
            return super.clone()
        }

        override fun init() {
            super.init()
            virtualGroups = ArrayList()
            name = ""
            prevName = ""
            prevValue = ""
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
        }
    }

    class ACLGroupModel : BaseModel() {

        /**
         * Taken from the "text_caption" key, whereas the editor's group model reads "caption".
         */
        @JsonField(json = "text_caption")
        var caption: String = ""

        @JsonField(json = "icon")
        var icon: String = ""

        @JsonField(json = "type")
        var type: Int = 0

        @JsonField(json = "value")
        var value: Int = 0

        @JsonField(json = "checked")
        var checked: Boolean = false

        /**
         * An icon of "lock" loads "lock_2x.png". The asset is loaded again on every call,
         * including each read of iconDrawable.
         */
        fun getIconDrawable(): Drawable{
            return SpacesChatsApp.loadAssetDrawable("${icon}_2x.png")
        }

        /**
         * The JvmName keeps this getter from sharing the JVM name getIconDrawable with the method
         * above.
         */
        @get:JvmName("iconDrawableValue")
        val iconDrawable: Drawable
            get() = getIconDrawable()

        /**
         * The order is icon, type, value, caption, checked, which is not the declaration order;
         * unpack must read in this same order.
         */
        override fun pack(stream: PackStream, constructor: Int): ACLGroupModel {
            super.pack(stream, constructor)
            stream.writeString(icon)
            stream.writeInt(type)
            stream.writeInt(value)
            stream.writeString(caption)
            stream.writeBoolean(checked)
            return this
        }

        override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): ACLGroupModel {
            super.unpack(stream, readConstructor, exception)
            icon = stream.readString(exception)
            type = stream.readInt(exception)
            value = stream.readInt(exception)
            caption = stream.readString(exception)
            checked = stream.readBoolean(exception)
            return this
        }

        /**
         * checked is true only when "checked" is present and reads as an int above zero: 2 gives
         * true, while 0, a missing key or a non-numeric value gives false.
         */
        override fun setAttributes(json: JSONObject): ACLGroupModel {
            super.setAttributes(json)
            try {
                checked = json.has("checked") && json.optInt("checked", 0) > 0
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
            value = 0
            caption = ""
            checked = false
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
        }
    }
}
