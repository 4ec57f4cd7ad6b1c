/*
 * Group search result that sorts ahead of every other search model. It shows its name through
 * getHtml and loads its icon image from the app assets by numeric icon id.
 */
package com.alladex.app.cyrinex.models.search_contacts

import android.graphics.drawable.Drawable
import android.os.Parcelable

import creator.ModelCreator

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.base.JsonField

import java.io.IOException

import org.json.JSONObject

class SearchGroupModel : SearchContactModel {

    @JsonField(json = "icon")
    var iconId: Int? = null
        private set

    @JsonField(json = "nid")
    var id: Int? = null
        private set

    @JsonField(json = "name")
    var mName: String? = null

    @JsonField(json = "members_cnt_string")
    var membersString: String? = null
        private set

    constructor(attributes: JSONObject?) : super(attributes)

    /**
     * Anything but another group gives -1, and two groups fall back to listId order.
     * SearchUserModel and SearchEmailModel both return 1 against a group, so both sides of a
     * comparison agree.
     */
    override fun compareTo(another: SortedModel?): Int {
        return if (another !is SearchGroupModel) {
            -1
        } else super.compareTo(another)
    }

    override fun areContentsTheSame(other: Any): Boolean {
        if (other !is SearchGroupModel) {
            return false
        }
        return mName == other.mName && membersString == other.membersString && iconId == other.iconId
    }

    fun getName(): String {
        // The key given to getHtml is the string "mName", the same as this property's name.
        return getHtml("mName").toString()
    }

    fun setName(text: String) {
        mName = text
    }

    /**
     * Each read opens the asset again. iconId 5 reads lists/5_2x.png, and a null iconId builds
     * lists/null_2x.png. A missing file yields null instead of throwing.
     */
    val icon: Drawable?
        get() = try {
            val context = SpacesChatsApp.appContext
            context!!.assets.open("lists/" + iconId + "_2x.png").use { Drawable.createFromStream(it, null) }
        } catch (e: IOException) {
            null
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
