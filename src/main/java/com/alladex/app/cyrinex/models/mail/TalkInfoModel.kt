/*
 * Describes a conversation: its contact id, title, avatar, members and flags mapped from JSON,
 * with integer flags exposed as booleans. pack and unpack give it a binary form whose field order
 * must stay identical in both methods, and the stream constructor passes the stream on to
 * BaseModel's constructor.
 */
package com.alladex.app.cyrinex.models.mail

import app.attach.PackStream

import android.os.Parcelable

import creator.ModelCreator

import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.files.PreviewPictureModel

import org.json.JSONObject

class TalkInfoModel : BaseModel {

    constructor(): super()

    /**
     * The stream must be non-null; a null one throws at the !! before BaseModel sees it.
     */
    constructor(stream: PackStream?, exception: Boolean) : super(stream!!, exception)

    @JsonField(json = "contactId")
    private var mContactId: Int = 0
        private set

    @JsonField(json = "name")
    var title: String? = null
        private set

    @JsonField(json = "avatar")
    var avatar: PreviewPictureModel? = null
        private set

    @JsonField(json = "attachesCnt")
    var attachesCnt: Int = 0
        private set

    @JsonField(json = "members")
    var members: ArrayList<TalkMemberModel>? = null

    @JsonField(json = "allMembersText")
    var allMembersText: String? = null

    @JsonField(json = "notify")
    private var mNotify: Int = 0

    @JsonField(json = "noAvatar")
    private var mNoAvatar: Int = 0

    @JsonField(json = "rootDir")
    var rootDir: Int = 0
        private set

    @JsonField(json = "isCreator")
    private var mIsCreator: Int = 0


    /**
     * Any non-zero value counts as creator, while noAvatar and isNotify accept only exactly 1.
     */
    fun isCreator(): Boolean {
        return mIsCreator != 0
    }

    fun noAvatar(): Boolean{
        return mNoAvatar == 1
    }

    /**
     * Stores 1 or 0, so that isNotify, which tests for exactly 1, reads the flag back.
     */
    fun setNotify(notify: Boolean){
        mNotify = if(notify) 1 else 0
    }

    fun isNotify(): Boolean{
        return mNotify == 1
    }

    override fun init() {
        super.init()
        mContactId = 0
        title = ""
        avatar = null
        attachesCnt = 0
        members = arrayListOf()
        allMembersText = ""
        mNotify = 0
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Writes contact id, title, attachment count, members text and notify, then a presence flag
     * and the avatar, then the member count followed by each member; e.g. two members write 2 and
     * then both members in list order.
     */
    override fun pack(stream: PackStream, constructor: Int): TalkInfoModel {
        super.pack(stream, constructor)
        stream.writeInt(mContactId)
        stream.writeString(title)
        stream.writeInt(attachesCnt)
        stream.writeString(allMembersText)
        stream.writeInt(mNotify)
        if (avatar == null) {
            stream.writeBoolean(false)
        } else {
            stream.writeBoolean(true)
            avatar!!.pack(stream)
        }
        // members must be non-null here; init sets it to an empty list.
        stream.writeInt(members!!.size)
        for (model in members!!) {
            model.pack(stream)
        }

        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): TalkInfoModel {
        super.unpack(stream, readConstructor, exception)
        mContactId = stream.readInt(exception)
        title = stream.readString(exception)
        attachesCnt = stream.readInt(exception)
        allMembersText = stream.readString((exception))
        mNotify = stream.readInt(exception)
        if (stream.readBoolean(exception)) {
            avatar = PreviewPictureModel().unpack(stream, true, exception)
        }
        // The count read back drives the loop: with 2 it runs twice, appending each unpacked
        // member to the existing list, which therefore must not be null.
        var count: Int = stream.readInt(exception)
        while (count-- > 0) {
            val model = TalkMemberModel().unpack(stream, true, exception)
            members!!.add(model)
        }

        return this
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }

    override fun setAttributes(json: JSONObject): TalkInfoModel {
        super.setAttributes(json)

        return this
    }
}
