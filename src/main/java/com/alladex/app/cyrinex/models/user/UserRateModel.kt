/*
 * Holds a user's rating and karma progress and converts it between JSON, a packed stream and a
 * rating view. The base class handles the annotated fields, and setAttributes then sets the owner
 * flag from a numeric JSON value. pack and unpack handle the six fields in the same fixed order,
 * which differs from the order they are declared in.
 */
package com.alladex.app.cyrinex.models.user

import android.content.Context
import android.os.Parcelable
import android.view.View
import creator.ModelCreator
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import app.attach.PackStream
import logging.Logger2
import org.json.JSONException
import org.json.JSONObject
import ui.users.UserRateView

class UserRateModel : BaseModel() {
    @JsonField(json = "rate_link")
    var rateURL: String = ""
    @JsonField(json = "rate_level")
    var rateLevel: Int = 0
    @JsonField(json = "karma_next")
    var karmaNext: Int = 0
    @JsonField(json = "karma_current")
    var karmaCurrent: Int = 0
    @JsonField(json = "karma_progress")
    var karmaProgress: Int = 0
    @JsonField(json = "owner")
    var owner: Boolean = false

    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)

        try {
            // owner
            if (json.has("owner")) {
                // A value that cannot be read as a number gives 0; owner only ever becomes true
                // here and is never set back to false.
                val owner = json.optInt("owner", 0)
                if (owner > 0) this.owner = true
            }

        } catch (e: JSONException) {
            Logger2.logError("USER RATE MODEL ERROR ", e, "ERROR")
        }

        return this
    }

    override fun pack(stream: PackStream, constructor: Int): UserRateModel {
        super.pack(stream, constructor)

        // The karma progress is written first; unpack must read the fields in this same order:
        // progress, current, next, level, link, owner.
        stream.writeInt(karmaProgress)
        stream.writeInt(karmaCurrent)
        stream.writeInt(karmaNext)
        stream.writeInt(rateLevel)
        stream.writeString(rateURL)
        stream.writeBoolean(owner)

        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): UserRateModel {
        super.unpack(stream, readConstructor, exception)

        // Unlike UserPageModel's scalars, these reads follow the caller's exception flag.
        karmaProgress = stream.readInt(exception)
        karmaCurrent = stream.readInt(exception)
        karmaNext = stream.readInt(exception)
        rateLevel = stream.readInt(exception)
        rateURL = stream.readString(exception)
        owner = stream.readBoolean(exception)

        return this
    }

    /**
     * Builds a new UserRateView on each call and gives it this model.
     */
    override fun display(context: Context): View {
        val rate = UserRateView(context)
        rate.setModel(this)
        return rate
    }

    /**
     * Runs the base reset first, then sets every field back to its declared default.
     */
    override fun init() {
        super.init()
        karmaProgress = 0
        karmaCurrent = 0
        karmaNext = 0
        rateLevel = 0
        rateURL = ""
        owner = false
    }

    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel?> = ModelCreator(12)
    }

}
