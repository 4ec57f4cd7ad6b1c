/*
 * User search result that fills its name, avatar and error from the search JSON. It takes a fixed
 * place among the other search models: after groups, before emails, and by listId among the rest.
 * The constructor runs after the base constructor has been given the same attributes, then
 * replaces null names and reads the nested objects.
 */
package com.alladex.app.cyrinex.models.search_contacts

import android.os.Parcelable

import creator.ModelCreator

import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.base.JsonField

import org.json.JSONException
import org.json.JSONObject

class SearchUserModel : SearchContactModel {

    @JsonField(json = "id")
    var id: Int? = null
        private set

    @JsonField(json = "name")
    var name: String? = null
        private set

    @JsonField(json = "real_name")
    var realName: String? = null

    @JsonField(json = "real_surname")
    var realSurname: String? = null

    @JsonField(json = "blocked")
    private var mBlocked = 0

    @JsonField(json = "frozen")
    private var mFrozen = 0

    @JsonField(json = "avatar")
    var avatar: String? = null

    @JsonField(json = "error")
    var error: String? = null

    /**
     * realName and realSurname become empty strings when still null, so areContentsTheSame
     * compares "" rather than null.
     */
    constructor(attributes: JSONObject) : super(attributes) {
        if (realName == null) {
            realName = ""
        }
        if (realSurname == null) {
            realSurname = ""
        }
        try {
            if (attributes.has("avatar")) {
                // The avatar key is read again as an object holding previewURL. When it is not
                // such an object, the JSONException sets avatar to null.
                avatar = attributes.getJSONObject("avatar").getString("previewURL")
            }
        } catch (e: JSONException) {
            avatar = null
        }
        try {
            if (attributes.has("error")) {
                // Only the message text of the error object is kept.
                error = attributes.getJSONObject("error").getString("message")
            }
        } catch (e: JSONException) {
            // a malformed error object leaves error as it is
        }
    }

    override fun compareTo(another: SortedModel?): Int {
        if (another !is SearchContactModel) {
            return -1
        }
        if (another is SearchGroupModel) {
            return 1
        }
        return if (another is SearchEmailModel) {
            -1
        } else super.compareTo(another)
    }

    override fun areContentsTheSame(other: Any): Boolean {
        if (other !is SearchUserModel) {
            return false
        }
        return name == other.name && realName == other.realName && realSurname == other.realSurname && avatar == other.avatar
    }

    /**
     * Any positive value counts: 1 gives true, while 0 or a negative number gives false. isFrozen
     * follows the same rule.
     */
    val isBlocked: Boolean
        get() = mBlocked > 0

    val isFrozen: Boolean
        get() = mFrozen > 0

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
