/*
 * Base class for search contact results. They are ordered among themselves by listId, and the
 * class compares lower than anything that is not a search contact.
 */
package com.alladex.app.cyrinex.models.search_contacts

import android.os.Parcelable

import creator.ModelCreator

import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.SortedModel

import org.json.JSONObject

open class SearchContactModel : BaseModel {

    var listId: Int? = null

    // The search answer's parser numbers the rows by their place in the answer.
    fun setListId(id: Int) {
        listId = id
    }

    constructor(attributes: JSONObject?) : super(attributes)

    /**
     * Both listIds must be set unless they are equal, and equal values, both null included, give
     * 0. With listId 3 here and 1 on the other side, the result is 1, so this row sorts after.
     */
    override fun compareTo(another: SortedModel?): Int {
        if (another !is SearchContactModel) {
            return -1
        }
        if (another.listId == listId) {
            return 0
        }
        return if (another.listId!! < listId!!) 1 else -1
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
