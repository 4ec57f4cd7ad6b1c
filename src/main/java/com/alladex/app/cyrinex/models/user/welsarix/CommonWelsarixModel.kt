/*
 * Holds the general statistics of a user profile: rating and rank with their links, phone
 * activation, online time, post, forum comment count and link, registration date, last visit and
 * view counts. Fields come from JSON through setAttributes, travel through a PackStream via pack
 * and unpack, and return to their declared defaults in init. pack and unpack handle the fields in
 * one fixed order after the base class's own data, so a stream can only be read back by the same
 * field sequence that wrote it.
 */
package com.alladex.app.cyrinex.models.user.welsarix

import android.os.Parcelable
import app.attach.PackStream
import creator.ModelCreator
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import logging.Logger2
import org.json.JSONException
import org.json.JSONObject

// Закладка обычная анкета
class CommonWelsarixModel() : BaseModel() {

    @JsonField(json = "rate")
    var rate = 0

    @JsonField(json = "rate_info_link")
    var rateInfoURL = ""

    @JsonField(json = "rate_position")
    var ratePosition = 0

    @JsonField(json = "rate_position_link")
    var ratePositionURL = ""

    @JsonField(json = "phone_activated")
    var phoneActivated = false

    @JsonField(json = "online_time")
    var onlineTime = ""

    @JsonField(json = "post")
    var post = ""

    @JsonField(json = "forum_comments_cnt")
    var forumCommentsCnt = 0

    @JsonField(json = "forum_comments_link")
    var forumCommentsURL = ""

    @JsonField(json = "regdate")
    var regDate = ""

    @JsonField(json = "last_visit")
    var lastVisit = ""

    @JsonField(json = "all_views")
    var allViews = ""

    @JsonField(json = "new_views")
    var newViews = ""

    /**
     * phone_activated arrives as a number and is read with optInt after the base class has
     * processed the JSON: any value above zero sets the flag, so 1 gives true, while 0, a negative
     * number or a missing key leaves the current value unchanged rather than clearing it.
     */
    override fun setAttributes(json: JSONObject): CommonWelsarixModel {
        super.setAttributes(json)
        try {
            if (json.has("phone_activated") && json.optInt("phone_activated", 0) > 0) phoneActivated = true
        } catch (e: JSONException) {
            Logger2.logError("COMMON WELSARIX MODEL ", e, "ERROR")
        }
        return this
    }

    //[[---------------------------------- Pack/Unpack/Reset ----------------------------------]]

    override fun pack(stream: PackStream, constructor: Int) : CommonWelsarixModel {
        // Writes the base data first, then each field in a fixed order; adding, removing or
        // reordering a field here needs the same change in unpack.
        super.pack(stream, constructor)
        stream.writeInt(rate)
        stream.writeString(rateInfoURL)
        stream.writeInt(ratePosition)
        stream.writeString(ratePositionURL)
        stream.writeBoolean(phoneActivated)
        stream.writeString(onlineTime)
        stream.writeString(post)
        stream.writeInt(forumCommentsCnt)
        stream.writeString(forumCommentsURL)
        stream.writeString(regDate)
        stream.writeString(lastVisit)
        stream.writeString(allViews)
        stream.writeString(newViews)
        return this
    }

    /**
     * Reads the values back in exactly the order pack wrote them, passing the exception flag to
     * each read.
     */
    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean) : CommonWelsarixModel {
        super.unpack(stream, readConstructor, exception)
        rate = stream.readInt(exception)
        rateInfoURL = stream.readString(exception)
        ratePosition = stream.readInt(exception)
        ratePositionURL = stream.readString(exception)
        phoneActivated = stream.readBoolean(exception)
        onlineTime = stream.readString(exception)
        post = stream.readString(exception)
        forumCommentsCnt = stream.readInt(exception)
        forumCommentsURL = stream.readString(exception)
        regDate = stream.readString(exception)
        lastVisit = stream.readString(exception)
        allViews = stream.readString(exception)
        newViews = stream.readString(exception)
        return this
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone() = super.clone()

    /**
     * Restores every field to the same default as its declaration, so a new field must be reset
     * here as well.
     */
    override fun init() {
        super.init()
        rate = 0
        rateInfoURL = ""
        ratePosition = 0
        ratePositionURL = ""
        phoneActivated = false
        onlineTime = ""
        post = ""
        forumCommentsCnt = 0
        forumCommentsURL = ""
        regDate = ""
        lastVisit = ""
        allViews = ""
        newViews = ""
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }

}
