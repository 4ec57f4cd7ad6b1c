/*
 * Describes a moderation ban form. It holds radio groups for ban length and reasons, check boxes
 * for blocking files and communication, and the ids of the targeted user, room and message. All
 * fields are mapped from the JSON keys in Contract through the JsonField annotations. display
 * hands the model to a BanFormView.
 */
package com.alladex.app.cyrinex.models.chat

import android.content.Context
import android.os.Parcelable
import android.view.View

import androidx.annotation.Keep

import app.chat.moderation.BanFormView

import creator.ModelCreator

import com.alladex.app.cyrinex.models.CheckBoxModel
import com.alladex.app.cyrinex.models.RadioGroupModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.BaseModel2
import com.alladex.app.cyrinex.models.base.Cacheable
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel

@Keep
class ChatBanFormModel: BaseModel() {
    /**
     * banTime is the only field here that also carries Cacheable.
     */
    @field:JsonField(json = Contract.BAN_TIME)
    @field:Cacheable
    var banTime: RadioGroupModel? = null

    @field:JsonField(json = Contract.BAN_REASONS)
    var banReasons: RadioGroupModel? = null

    @field:JsonField(json = Contract.FILE_BLOCK)
    var fileBlock: CheckBoxModel? = null

    @field:JsonField(json = Contract.COMM_BLOCK)
    var commBlock: CheckBoxModel? = null

    @field:JsonField(json = Contract.USER_ID)
    var userId: Int = 0

    @field:JsonField(json = Contract.ROOM_ID)
    var roomId: Int = 0

    @field:JsonField(json = Contract.MESSAGE_ID)
    var msgId: Int = 0

    /**
     * Clears the nested models to null and all three ids to 0, so an id of 0 after init means none
     * was supplied.
     */
    override fun init() {
        super.init()
        banTime = null
        banReasons = null
        fileBlock = null
        commBlock = null
        userId = 0
        roomId = 0
        msgId = 0
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Builds a new view on every call and binds this model to it; nothing is reused between calls.
     */
    override fun display(context: Context): View {
        val banFormView = BanFormView(context)
        banFormView.setModel(this)
        return banFormView
    }

    @Keep
    object Contract : BaseModel2() {
        const val BAN_TIME = "banTime"
        const val BAN_REASONS = "banReasons"
        const val FILE_BLOCK = "fileBlock"
        const val COMM_BLOCK = "commBl"
        const val USER_ID = "userId"
        const val ROOM_ID = "roomId"
        const val MESSAGE_ID = "msgId"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
