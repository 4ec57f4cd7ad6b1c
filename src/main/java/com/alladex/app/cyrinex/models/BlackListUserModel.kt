/*
 * Describes one blocked user entry, with its id taken from the JSON key "nid", a time string and
 * the author, and orders entries for a sorted list.
 */
package com.alladex.app.cyrinex.models

import android.os.Parcelable
import com.alladex.app.cyrinex.models.author.AuthorUserModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.SortedModel
import creator.ModelCreator
import org.json.JSONObject

class BlackListUserModel : BaseModel() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }

    @JsonField(json = "nid")
    private var outerId = 0
    override fun getOuterId(): Int = outerId
    override fun setOuterId(value: Int) { outerId = value }

    @JsonField(json = "time")
    var time: String? = null
        private set
    @JsonField(json = "user")
    var user: AuthorUserModel? = null
        private set

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    // Newest entries (higher id) first
    override fun compareTo(another: SortedModel?): Int {
        if (another !is BlackListUserModel) {
            // Any other kind of model compares as larger, placing this entry before it.
            return -1
        }

        // The arguments are swapped for a descending order: with ids 5 here and 9 in another,
        // Integer.compare(9, 5) returns 1, so this entry goes after.
        return Integer.compare(another.outerId, outerId)
    }

    public override fun setAttributes(json: JSONObject): BlackListUserModel {
        super.setAttributes(json)

        return this
    }
}
