/*
 * Holds one record linking two user list items with a date and three flags, filled from JSON,
 * moved through a PackStream, compared in lists and shown through a ViewHolderPresenter.
 * setAttributes runs the base JSON mapping and then turns the three numeric flags into booleans.
 * pack and unpack must keep one field order, because the stream carries no field names. Identity,
 * ordering and hashing use regDate alone, while areContentsTheSame compares the other fields.
 */
package com.alladex.app.cyrinex.models.chat

import logging.Logger2
import app.attach.PackStream
import app.chat.moderation.ViewHolderPresenter
import creator.ModelCreator
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.user.UserListItemModel
import android.content.Context
import android.os.Parcelable
import android.view.View
import org.json.JSONException
import org.json.JSONObject

class ZagsRecordModel : BaseModel() {
    @JsonField(json = "ctime")
    var regDate = 0

    @JsonField(json = "reg_date")
    var regDateStr: String? = null

    @JsonField(json = "he")
    var heWidget: UserListItemModel? = null

    @JsonField(json = "she")
    var sheWidget: UserListItemModel? = null

    @JsonField(json = "married")
    var married = false

    @JsonField(json = "you_sug")
    var needSuggestion = false

    @JsonField(json = "sug_to_you")
    var suggestionToYourProposal = false

    /**
     * Resets the date and both user items but leaves the three flags as they are.
     */
    override fun init() {
        super.init()
        regDateStr = ""
        regDate = 0
        heWidget = null
        sheWidget = null
    }

    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        try {
            // A flag becomes true only when its key holds a number above zero, e.g. married 1
            // gives true, while 0 or a missing key leaves the current value; none of these lines
            // sets a flag back to false.
            if (json.has("married") && json.optInt("married", 0) > 0) married = true
            if (json.has("you_sug") && json.optInt("you_sug", 0) > 0) needSuggestion = true
            if (json.has("sug_to_you") && json.optInt("sug_to_you", 0) > 0) suggestionToYourProposal = true
        } catch (ex: JSONException) {
            Logger2.logError("ZAGS RECORD MODEL ERROR ", ex, "ERROR")
        }
        return this
    }

    /**
     * Each optional user item is preceded by a presence flag so unpack knows whether one follows;
     * unpack reads in exactly this order, so any change must be made on both sides.
     */
    override fun pack(stream: PackStream, constructor: Int): ZagsRecordModel {
        super.pack(stream, constructor)
        stream.writeString(regDateStr)
        stream.writeInt(regDate)
        if (heWidget == null) {
            stream.writeBoolean(false)
        } else {
            stream.writeBoolean(true)
            heWidget!!.pack(stream)
        }
        if (sheWidget == null) {
            stream.writeBoolean(false)
        } else {
            stream.writeBoolean(true)
            sheWidget!!.pack(stream)
        }
        stream.writeBoolean(married)
        stream.writeBoolean(needSuggestion)
        stream.writeBoolean(suggestionToYourProposal)
        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): ZagsRecordModel {
        super.unpack(stream, readConstructor, exception)
        regDateStr = stream.readString(exception)
        regDate = stream.readInt(exception)
        // A false presence flag leaves the field as it was rather than setting it to null.
        if (stream.readBoolean(exception)) heWidget = UserListItemModel().unpack(stream, true, exception)
        if (stream.readBoolean(exception)) sheWidget = UserListItemModel().unpack(stream, true, exception)
        married = stream.readBoolean(exception)
        needSuggestion = stream.readBoolean(exception)
        suggestionToYourProposal = stream.readBoolean(exception)
        return this
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Sorts newest first: with this regDate 100 and the other 200, 200.compareTo(100) gives 1 and
     * this record goes after; if either date is 0 the pair counts as equal.
     */
    override fun compareTo(another: SortedModel?): Int {
        return if (another is ZagsRecordModel && regDate != 0 && another.regDate != 0) {
            another.regDate.compareTo(regDate)
        } else {
            0
        }
    }

    /**
     * Records with the same regDate are equal whatever their users or flags, and hashCode uses the
     * same value, so the two stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ZagsRecordModel) {
            val another = other
            another.regDate == regDate
        } else false
    }

    override fun hashCode(): Int {
        return regDate
    }

    /**
     * Covers what equals leaves out, so a record with an unchanged date but changed users or flags
     * reports changed content.
     */
    override fun areContentsTheSame(o: Any): Boolean {
        if (o !is ZagsRecordModel) return false
        return (super.areContentsTheSame(o)
                && regDateStr == o.regDateStr
                && heWidget == o.heWidget
                && sheWidget == o.sheWidget
                && married == o.married
                && needSuggestion == o.needSuggestion
                && suggestionToYourProposal == o.suggestionToYourProposal)
    }

    override fun display(context: Context): View {
        val holder = ViewHolderPresenter(context)
        holder.setModel(this)
        return holder
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
