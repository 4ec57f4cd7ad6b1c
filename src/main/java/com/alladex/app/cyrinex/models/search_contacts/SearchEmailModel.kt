/*
 * Email address search result. It reads its avatar URL from a nested photo_widget object and sorts
 * after user and group results.
 */
package com.alladex.app.cyrinex.models.search_contacts

import android.os.Parcelable

import creator.ModelCreator

import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.base.JsonField

import org.json.JSONException
import org.json.JSONObject

class SearchEmailModel : SearchContactModel {

    @JsonField(json = "id")
    var id: Int? = null
        private set

    @JsonField(json = "link")
    var link: String? = null
        private set

    @JsonField(json = "mtime")
    var mTime: Int? = null
        private set

    @JsonField(json = "text_addr")
    var textAddr: String? = null
        private set

    var avatar: String? = null

    /**
     * A photo_widget that is not an object, or that lacks previewURL, throws JSONException, which
     * leaves avatar null.
     */
    constructor(attributes: JSONObject) : super(attributes) {
        try {
            if (attributes.has("photo_widget")) {
                avatar = attributes.getJSONObject("photo_widget").getString("previewURL")
            }
        } catch (e: JSONException) {
            avatar = null
        }
    }

    /**
     * Users and groups come first. Against any other search contact, emails included, listId
     * decides the order.
     */
    override fun compareTo(another: SortedModel?): Int {
        if (another !is SearchContactModel) {
            return -1
        }
        return if (another is SearchUserModel || another is SearchGroupModel) {
            1
        } else super.compareTo(another)
    }

    /**
     * id and mTime are left out, so two rows with the same address, link and avatar count as
     * unchanged.
     */
    override fun areContentsTheSame(other: Any): Boolean {
        if (other !is SearchEmailModel) {
            return false
        }
        return textAddr == other.textAddr && link == other.link && avatar == other.avatar
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
