/*
 * Parses an action bar description with three optional sections. "links" gives the save, share,
 * edit and bookmark URLs, "object" gives the id, type, extended type and URL of the target, and
 * "widgets" gives whether the user has liked or disliked it. Each section is applied only when
 * present, and a missing section leaves the matching fields as they were. The id lives in a
 * private field exposed through the getOuterId and setOuterId overrides of the base class.
 */
package com.alladex.app.cyrinex.models

import android.os.Parcelable
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import creator.ModelCreator
import logging.Logger2 as Logger
import org.json.JSONException
import org.json.JSONObject

class ActionBarModel : BaseModel() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> =
            ModelCreator(12)
    }

    @JsonField
    var saveLink: String? = null
        private set

    @JsonField
    var shareLink: String? = null
        private set

    @JsonField
    var editLink: String? = null
        private set

    @JsonField
    var bookmarkLink: String? = null
        private set

    @JsonField
    var bookmarkAdded: Boolean = false

    @JsonField
    private var outerId: Int = 0
    override fun getOuterId(): Int = outerId
    override fun setOuterId(value: Int) { outerId = value }

    @JsonField
    var type: Int = 0
        private set

    @JsonField
    var extType: Int = 0
        private set

    override fun init() {
        super.init()

        // Only the save link is reset here; the other links stay null until a reply carries them.
        saveLink = ""
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    @JsonField
    var objectUrl: String? = null
        private set

    @JsonField
    var isLiked: Boolean = false
        private set

    @JsonField
    var isDisliked: Boolean = false
        private set

    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)

        try {
            if (json.has("links")) {
                val links = json.getJSONObject("links")

                if (links.has("save_link")) {
                    saveLink = links.getString("save_link")
                }
                if (links.has("share_link")) {
                    shareLink = links.getString("share_link")
                }
                if (links.has("edit_link")) {
                    editLink = links.getString("edit_link")
                }
                if (links.has("bookmark_link")) {
                    bookmarkLink = links.getString("bookmark_link")
                }
                if (links.has("bookmark_added")) {
                    // The flag is set only for a positive number; zero or a non-number leaves
                    // bookmarkAdded unchanged.
                    if (links.optInt("bookmark_added", 0) > 0) {
                        bookmarkAdded = true
                    }
                }
            }

            if (json.has("object")) {
                val obj = json.getJSONObject("object")
                // id and type are required inside "object": getInt throws if either is missing,
                // and the exception skips the rest of the parse.
                outerId = obj.getInt("id")
                type = obj.getInt("type")
                // extType falls back to the plain type
                extType = obj.optInt("extType", type)

                // A JSON null is skipped so that optString does not turn it into the text "null".
                if (obj.has("url") && !obj.isNull("url")) {
                    objectUrl = obj.optString("url")
                }
            }

            if (json.has("widgets")) {
                val widgets = json.getJSONObject("widgets")
                // Inside "widgets" both flags are always reassigned, for example
                // {"like":{"voted":1}} gives isLiked true and isDisliked false.
                isLiked = widgets.has("like") && widgets.getJSONObject("like").optInt("voted", 0) > 0
                isDisliked = widgets.has("dislike") && widgets.getJSONObject("dislike").optInt("voted", 0) > 0
            }

        } catch(e: JSONException) {
            Logger.error("ACTION BAR MODEL ERROR ", e, "ERROR")
        }

        return this
    }


}
