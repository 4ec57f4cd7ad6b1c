/*
 * Describes a block placed by a moderator: the moderator, a comment, a reason and an unblock URL.
 * pack writes the optional moderator behind a presence flag and then the three strings. unpack
 * reads them back in that same order, and display wraps the model in a new BlockInfoView.
 */
package com.alladex.app.cyrinex.models

import android.content.Context
import android.os.Parcelable
import android.view.View
import app.attach.PackStream
import com.alladex.app.cyrinex.models.author.AuthorUserModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import creator.ModelCreator
import app.chat.format.BlockInfoView

class BlockInfoModel : BaseModel() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> =
            ModelCreator(12)
    }

    @JsonField(json = "moder")
    var moder: AuthorUserModel? = null
        private set

    @JsonField(json = "comment")
    var comment: String? = null
        private set

    @JsonField(json = "reason")
    var reason: String? = null
        private set

    @JsonField(json = "unBlockUrl")
    var unblockUrl: String? = null
        private set

    override fun init() {
        super.init()

        moder = null
        // The strings start empty rather than null, while the moderator starts absent.
        comment = ""
        reason = ""
        unblockUrl = ""
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun pack(stream: PackStream, constructor: Int): BlockInfoModel {
        super.pack(stream, constructor)

        // Presence flag precedes the nested moderator model
        if (moder == null) {
            stream.writeBoolean(false)
        } else {
            stream.writeBoolean(true)
            moder!!.pack(stream)
        }

        // The string order here must match the reads in unpack: comment, reason, then unblock URL.
        stream.writeString(comment)
        stream.writeString(reason)
        stream.writeString(unblockUrl)

        return this
    }

    @Suppress("UNCHECKED_CAST")
    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): BlockInfoModel {
        super.unpack(stream, readConstructor, exception)

        val isNotNull = stream.readBoolean(exception)
        // When the flag is false the moderator keeps its prior value and reading goes straight to
        // the strings.
        if (isNotNull) {
            moder = AuthorUserModel().unpack(stream, true, exception)
        }

        comment = stream.readString(exception)
        reason = stream.readString(exception)
        unblockUrl = stream.readString(exception)

        return this
    }

    override fun display(context: Context): View {
        // Each call builds a new view bound to this model; nothing is cached.
        val blockInfoView = BlockInfoView(context)
        blockInfoView.setModel(this)

        return blockInfoView
    }


}
