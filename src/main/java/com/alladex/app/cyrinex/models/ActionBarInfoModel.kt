/*
 * Holds view, share and vote counters for an action bar, read from the "info" object of a server
 * JSON reply. init puts every counter back to zero and the link to empty. setAttributes then fills
 * only the blocks the reply contains, so a block left out keeps whatever value was there before.
 * hideDislike reports whether the "votedown" block was absent on the last parse.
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

class ActionBarInfoModel : BaseModel() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> =
            ModelCreator(12)
    }

    @JsonField
    var viewCnt: Int = 0
        private set

    @JsonField
    var shareCnt: Int = 0
        private set

    @JsonField
    var shareUsersUrl: String = ""
        private set

    @JsonField
    var voteUpCnt: Int = 0
        private set

    @JsonField
    var voteDownCnt: Int = 0
        private set

    @JsonField
    private var mHideDislike: Boolean = false

    override fun init() {
        super.init()

        viewCnt = 0
        shareCnt = 0
        shareUsersUrl = ""
        voteUpCnt = 0
        voteDownCnt = 0
        mHideDislike = false
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)

        // A missing "info" object, or a present block without an integer "cnt", throws
        // JSONException, which is logged below; fields set before the failing step keep their new
        // values and later ones are untouched.
        try {
            val info = json.getJSONObject("info")

            if (info.has("view")) {
                viewCnt = info.getJSONObject("view").getInt("cnt")
            }

            if (info.has("share")) {
                shareCnt = info.getJSONObject("share").getInt("cnt")
                // optString yields an empty string when "link" is missing, so the URL is never
                // null after this line.
                shareUsersUrl = info.getJSONObject("share").optString("link")
            }

            if (info.has("voteup")) {
                voteUpCnt = info.getJSONObject("voteup").getInt("cnt")
            }

            // Dislike is hidden when the server sends no "votedown" block
            if (info.has("votedown")) {
                voteDownCnt = info.getJSONObject("votedown").getInt("cnt")
                mHideDislike = false
            } else {
                mHideDislike = true
            }

        } catch(e: JSONException) {
            Logger.error("ACTION BAR MODEL ERROR ", e, "ERROR")
        }

        return this
    }

    fun hideDislike(): Boolean {
        return mHideDislike
    }
}
