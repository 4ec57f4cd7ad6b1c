/*
 * Bundles a karma status, a chat message and a user page shown together for a ban, each of which
 * may be null. pack writes the base fields and then each nested model after a flag. unpack reads
 * them back in exactly the same order: karma, message, user. Changing the order or the count in
 * one method without the other would misread every later value in the stream.
 */
package com.alladex.app.cyrinex.models

import android.os.Parcelable
import app.attach.PackStream
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.models.user.KarmaStatusModel
import com.alladex.app.cyrinex.models.user.UserPageModel
import creator.ModelCreator
import org.json.JSONObject

class BanViewModel : BaseModel() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> =
            ModelCreator(12)
    }

    @JsonField(json = "karma")
    var karma: KarmaStatusModel? = null

    @JsonField(json = "messageWidget")
    var message: ChatMessageModel? = null

    @JsonField(json = "userWidget")
    var user: UserPageModel? = null

    override fun init() {
        super.init()

        // Clears the nested models so a reused instance holds none until they are parsed or
        // unpacked again.
        karma = null
        message = null
        user = null
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    // Each nested model is preceded by a presence flag
    override fun pack(stream: PackStream, constructor: Int): BanViewModel {
        super.pack(stream, constructor)

        if (karma == null) {
            stream.writeBoolean(false)
        } else {
            stream.writeBoolean(true)
            karma!!.pack(stream)
        }

        if (message == null) {
            stream.writeBoolean(false)
        } else {
            stream.writeBoolean(true)
            message!!.pack(stream)
        }

        if (user == null) {
            stream.writeBoolean(false)
        } else {
            stream.writeBoolean(true)
            user!!.pack(stream)
        }

        return this
    }

    public override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)

        return this
    }

    @Suppress("UNCHECKED_CAST")
    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): BanViewModel {
        super.unpack(stream, readConstructor, exception)

        // A false flag leaves the field as it was and moves on to the next flag; a true flag
        // builds a fresh model and reads it from the stream with readConstructor set to true.
        var isNotNull = stream.readBoolean(exception)
        if (isNotNull) {
            karma = KarmaStatusModel().unpack(stream, true, exception)
        }

        isNotNull = stream.readBoolean(exception)
        if (isNotNull) {
            message = ChatMessageModel().unpack(stream, true, exception)
        }

        isNotNull = stream.readBoolean(exception)
        if (isNotNull) {
            user = UserPageModel().unpack(stream, true, exception)
        }

        return this
    }


}
