/*
 * Holds one chat server reply: karma, a single message, a user page, a ban form, a list of
 * messages, a message box and the room name. Annotated fields are filled by BaseModel's JsonField
 * mapping; setAttributes then re-reads the integer flags and the nested message array by hand.
 * pack and unpack move the same fields through a PackStream in one fixed order. setAttributes,
 * pack and unpack all dereference messages with !!, so they rely on the list that init creates.
 */
package com.alladex.app.cyrinex.models.chat

import android.os.Parcelable

import androidx.annotation.Keep

import app.attach.PackStream

import creator.ModelCreator

import com.alladex.app.cyrinex.models.MessageBoxModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.BaseModel2
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.user.KarmaStatusModel
import com.alladex.app.cyrinex.models.user.UserPageModel

import logging.Logger2

import org.json.JSONException
import org.json.JSONObject

@Keep
class ChatAnswerModel: BaseModel() {
    @field:JsonField(json = Contract.KARMA)
    var karma: KarmaStatusModel? = null

    @field:JsonField(json = Contract.MESSAGE)
    var message: ChatMessageModel? = null

    @field:JsonField(json = Contract.ADD_TO_BLACKLIST)
    var addToBlacklist: Boolean = false

    @field:JsonField(json = Contract.REMOVE_FROM_BLACKLIST)
    var removeFromBlackList: Boolean = false

    @field:JsonField(json = Contract.USER)
    var user: UserPageModel? = null

    @field:JsonField(json = Contract.BAN_FORM)
    var banForm: ChatBanFormModel? = null

    @field:JsonField(json = Contract.MESSAGES)
    var messages: ArrayList<ChatMessageModel>? = null

    @field:JsonField(json = Contract.MSG_BOX)
    var messageBox: MessageBoxModel? = null

    @field:JsonField(json = Contract.ROOM_NAME)
    var roomName: String = ""

    /**
     * Runs after the base mapping. Each flag is set true only when its value is above zero, for
     * example "to_blacklist": 1. A zero, a negative value or a missing key leaves the flag as it
     * was and never resets it to false.
     */
    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)

        try {
            if (json.has(Contract.ADD_TO_BLACKLIST)
                    && json.optInt(Contract.ADD_TO_BLACKLIST, 0) > 0) {
                addToBlacklist = true
            }

            if (json.has(Contract.REMOVE_FROM_BLACKLIST)
                    && json.optInt(Contract.REMOVE_FROM_BLACKLIST, 0) > 0) {
                removeFromBlackList = true
            }

            if (json.has(Contract.MESSAGES_WIDGET)) {
                // getJSONArray throws when "messages" is missing, and the catch below handles
                // that. Messages are appended to whatever the list already holds, so a parse error
                // partway through keeps the models added before it.
                json.getJSONObject(Contract.MESSAGES_WIDGET).getJSONArray(Contract.MESSAGES)?.let { jsonMessages ->
                    for (i in 0 until jsonMessages.length()) {
                        val model = ChatMessageModel()
                        val messageObj = jsonMessages.getJSONObject(i)
                        model.setAttributes(messageObj)
                        messages!!.add(model)
                    }
                }
            }
        } catch (e: JSONException) {
            Logger2.logException("CHAT ANSWER MODEL ERROR ", e, "ERROR")
        }

        return this
    }

    /**
     * The stream layout is two flags, then a presence boolean plus body for karma, message and
     * user, then a count followed by each message, then a presence boolean plus body for
     * messageBox, and last the room name. banForm is not part of the stream.
     */
    override fun pack(stream: PackStream, constructor: Int): ChatAnswerModel {
        super.pack(stream, constructor)

        stream.writeBoolean(addToBlacklist)
        stream.writeBoolean(removeFromBlackList)

        if (karma == null) {
            stream.writeBoolean(false)
        } else {
            // pack karma
            stream.writeBoolean(true)
            karma?.pack(stream)
        }
        if (message == null) {
            stream.writeBoolean(false)
        } else {
            stream.writeBoolean(true)
            message?.pack(stream)
        }
        if (user == null) {
            stream.writeBoolean(false)
        } else {
            stream.writeBoolean(true)
            user?.pack(stream)
        }
        stream.writeInt(messages!!.size)
        for (msg in messages!!) {
            // Each list item is packed with constructor 0.
            msg.pack(stream, 0)
        }
        if (messageBox == null) {
            stream.writeBoolean(false)
        } else {
            stream.writeBoolean(true)
            messageBox?.pack(stream)
        }
        stream.writeString(roomName)
        return this
    }

    /**
     * Reads must mirror pack exactly in order and type. One misplaced read shifts every value that
     * follows it. Each nested model is read with readConstructor set to true.
     */
    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): ChatAnswerModel {
        super.unpack(stream, readConstructor, exception)
        addToBlacklist = stream.readBoolean(exception)
        removeFromBlackList = stream.readBoolean(exception)

        if (stream.readBoolean(exception)) {
            // unpack karma
            karma = KarmaStatusModel().unpack(stream, true, exception)
        }
        if (stream.readBoolean(exception)) {
            message = ChatMessageModel().unpack(stream, true, exception)
        }
        if (stream.readBoolean(exception)) {
            user = UserPageModel().unpack(stream, true, exception)
        }
        val messageCount = stream.readInt(exception)
        for (i in 0 until messageCount) {
            // Appends to the existing list, so unpacking into a model that already holds messages
            // keeps the old ones ahead of the new ones.
            messages!!.add(ChatMessageModel().unpack(stream, true, exception))
        }
        if (stream.readBoolean(exception)) {
            messageBox = MessageBoxModel().unpack(stream, true, exception)
        }
        roomName = stream.readString(exception)

        return this
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Puts a fresh empty list in messages; the other references go to null and roomName to an
     * empty string.
     */
    override fun init() {
        super.init()
        karma = null
        message = null
        user = null
        banForm = null
        messages = ArrayList()
        messageBox = null
        roomName = ""
    }

    /**
     * JSON keys shared by the field annotations and the manual parsing in setAttributes.
     */
    @Keep
    object Contract : BaseModel2() {
        const val KARMA = "karma"
        const val MESSAGE = "messageWidget"
        const val ADD_TO_BLACKLIST = "to_blacklist"
        const val REMOVE_FROM_BLACKLIST = "from_blacklist"
        const val USER = "userWidget"
        const val BAN_FORM = "banWidget"
        const val MESSAGES = "messages"
        const val MSG_BOX = "msgBox"
        const val ROOM_NAME = "roomName"
        const val MESSAGES_WIDGET = "messagesWidget"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
