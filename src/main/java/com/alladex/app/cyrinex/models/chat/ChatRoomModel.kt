/*
 * Models one chat room. It holds its id, name, edit link, user counts and several on/off flags,
 * filled through JsonField keys, and setAttributes corrects the flags that arrive as integers.
 * pack and unpack write and read the same values in a fixed order. Equality depends only on the
 * room id, and display binds the model to a ChatRoomView.
 */
package com.alladex.app.cyrinex.models.chat

import android.content.Context
import android.os.Parcelable
import android.view.View

import app.attach.PackStream

import app.chat.moderation.ChatRoomView

import creator.ModelCreator

import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel

import logging.Logger2

import org.json.JSONException
import org.json.JSONObject

class ChatRoomModel: BaseModel() {
    @field:JsonField(json = "countRuleReads")
    var countRuleReads: Int = 0

    @field:JsonField(json = "region")
    var region: Boolean = false

    @field:JsonField(json = "zags")
    var zags: Boolean = false

    @field:JsonField(json = "viktorina")
    var viktorina: Boolean = false

    @field:JsonField(json = "lawless")
    var lawless: Boolean = false

    @field:JsonField(json = "enabled")
    var enabled: Boolean = false

    @field:JsonField(json = "create")
    var create: Boolean = false

    @field:JsonField(json = "usersCountCoNaN")
    var userCntStr: String? = null

    @field:JsonField(json = "users_count")
    var userCnt: Int = 0

    @field:JsonField(json = "name")
    private var mName: String = ""

    @field:JsonField(json = "edit_link")
    var editLink: String? = null

    /**
     * Kept private and reached through the overridden getOuterId and setOuterId, so the JSON key
     * "id" feeds the base class's id accessors.
     */
    @field:JsonField(json = "id")
    private var outerId: Int = 0

    override fun getOuterId(): Int {
        return outerId
    }

    override fun setOuterId(id: Int) {
        outerId = id;
    }

    /**
     * Only the id is compared: two rooms with id 5 are equal even if their names differ. A
     * non-ChatRoomModel or null gives false.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ChatRoomModel) {
            return false
        }
        return other.outerId == this.outerId
    }

    /**
     * A flag becomes true when its integer value is above zero, for example "zags": 1. A value of
     * 0 or a missing key leaves the flag unchanged rather than setting it false.
     */
    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        try {
            if (json.has("zags") && json.optInt("zags", 0) > 0) {
                zags = true
            }
            if (json.has("region") && json.optInt("region", 0) > 0) {
                region = true
            }
            if (json.has("create") && json.optInt("create", 0) > 0) {
                create = true
            }
            if (json.has("viktorina") && json.optInt("viktorina", 0) > 0) {
                viktorina = true
            }
            if (json.has("lawless") && json.optInt("lawless", 0) > 0) {
                lawless = true
            }
            if (json.has("enabled") && json.optInt("enabled", 0) > 0) {
                enabled = true
            }
        } catch (e: JSONException) {
            Logger2.logException("CHAT ROOM MODEL ERROR ", e, "ERROR")
        }
        return this
    }

    /**
     * The stream holds three strings, two ints, then six booleans in the order zags, region,
     * create, viktorina, lawless, enabled. unpack depends on that same order.
     */
    override fun pack(stream: PackStream, constructor: Int): ChatRoomModel {
        super.pack(stream, constructor)

        stream.writeString(userCntStr)
        stream.writeString(mName)
        stream.writeString(editLink)
        stream.writeInt(userCnt)
        stream.writeInt(countRuleReads)
        stream.writeBoolean(zags)
        stream.writeBoolean(region)
        stream.writeBoolean(create)
        stream.writeBoolean(viktorina)
        stream.writeBoolean(lawless)
        stream.writeBoolean(enabled)

        return this
    }

    /**
     * Mirrors pack one value at a time. Swapping any two reads of the same type would silently
     * assign values to the wrong fields.
     */
    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): ChatRoomModel {
        super.unpack(stream, readConstructor, exception)
        userCntStr = stream.readString(exception)
        mName = stream.readString(exception)
        editLink = stream.readString(exception)
        userCnt = stream.readInt(exception)
        countRuleReads = stream.readInt(exception)
        zags = stream.readBoolean(exception)
        region = stream.readBoolean(exception)
        create = stream.readBoolean(exception)
        viktorina = stream.readBoolean(exception)
        lawless = stream.readBoolean(exception)
        enabled = stream.readBoolean(exception)
        return this
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * outerId starts at -1 and the strings start empty rather than null, and every flag goes back
     * to false.
     */
    override fun init() {
        super.init()
        outerId = -1
        userCntStr = ""
        mName = ""
        editLink = ""
        zags = false
        region = false
        create = false
        userCnt = 0
        countRuleReads = 0
        viktorina = false
        lawless = false
        enabled = false
    }
    override fun display(context: Context): View {
        val roomView = ChatRoomView(context)
        roomView.setModel(this)
        return roomView
    }

    /**
     * The getter goes through getHtml with the backing field's name passed as a string, while the
     * setter stores the raw text straight into mName.
     */
    var name: String
        get() {
            return getHtml("mName").toString()
        }
        set (name) {
            mName = name
        }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
