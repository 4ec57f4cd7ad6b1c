/*
 * Holds one remark record: its flags, texts, times, links and the users involved, each field
 * tagged with the JSON key it corresponds to. init puts every field back to its empty default.
 * setAttributes runs the base class first, then turns the numeric active and adult keys into
 * booleans. The companion CREATOR makes the class available to Android parcelling.
 */
package com.alladex.app.cyrinex.models.remark

import android.os.Parcelable

import creator.ModelCreator

import com.alladex.app.cyrinex.models.LinkModel
import com.alladex.app.cyrinex.models.author.AuthorUserModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.JsonField

import logging.Logger2 as ErrorLogger

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class RemarkInfoModel : BaseModel() {

    @JsonField(json = "active")
    var active = false

    @JsonField(json = "adult")
    var adult = false

    @JsonField(json = "comm")
    var community: AuthorUserModel? = null

    @JsonField(json = "comment")
    var comment = ""

    @JsonField(json = "data")
    var data = ""

    @JsonField(json = "deactivateLink")
    var deactivateLink: LinkModel? = null

    @JsonField(json = "deleteLink")
    var deleteLink: LinkModel? = null

    @JsonField(json = "deleteTimeLeft")
    var deleteTimeLeft = ""

    @JsonField(json = "editTimeLinks")
    var editTimeLinks: ArrayList<LinkModel> = ArrayList()

    @JsonField(json = "moder")
    var moderator: AuthorUserModel? = null

    @JsonField(json = "objectLink")
    var objectLink: LinkModel? = null

    @JsonField(json = "remarkCTime")
    var remarkCreateTime = ""

    @JsonField(json = "remarkId")
    var remarkId = 0

    @JsonField(json = "remarkTime")
    var remarkTime = ""

    @JsonField(json = "remarkType")
    var remarkType = ""

    @JsonField(json = "reason")
    var reason = ""

    @JsonField(json = "user")
    var user: AuthorUserModel? = null

    /**
     * Resets all fields. editTimeLinks gets a new list instead of being cleared, so a list that
     * another object still holds keeps its items.
     */
    override fun init() {
        super.init()
        remarkId = 0
        comment = ""
        active = false
        data = ""
        deleteTimeLeft = ""
        adult = false
        editTimeLinks = ArrayList<LinkModel>()
        user = null
        moderator = null
        community = null
        objectLink = null
        deactivateLink = null
        deleteLink = null
        remarkType = ""
        remarkCreateTime = ""
        remarkTime = ""
        reason = ""
    }

    /**
     * The flags only ever move to true here. A missing key, or a value of 0 or below, leaves the
     * current value, which init sets to false. For example, "adult": 2 gives true, while "adult":
     * 0 changes nothing.
     */
    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        try {
            if (json.has("active") && json.optInt("active", 0) > 0) {
                active = true
            }
            if (json.has("adult") && json.optInt("adult", 0) > 0) {
                adult = true
            }
        } catch (e: JSONException) {
            ErrorLogger.log("REMARK INFO MODEL ERROR ", e, "ERROR")
        }
        return this
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, the form that Android's Parcelable lookup
         * requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
