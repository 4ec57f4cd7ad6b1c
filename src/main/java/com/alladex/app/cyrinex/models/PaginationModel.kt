/*
 * Describes a position in a paged list: the current and last page numbers plus a list of numbered
 * link entries, each with a name and a separator, all filled from JSON by the base model through
 * the JsonField keys. countString formats the current and last page into a localized string
 * through the app's resource helper. After init the numbers are zero and the link list is empty
 * rather than null.
 */
package com.alladex.app.cyrinex.models

import android.os.Parcelable
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import org.json.JSONObject
import creator.ModelCreator

class PaginationModel : BaseModel {
    @JsonField(json = "last_page")
    var lastPage = 0

    @JsonField(json = "current_page")
    var currentPage = 0

    @JsonField(json = "numbered_links")
    var numberedLinks: ArrayList<NumberedLinkModel>? = null


    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Computed on every read, so it tracks later changes; for example currentPage 2 and lastPage 5
     * pass 2 then 5, in that order, to pg_page_num.
     */
    val countString: String
        get() = SpacesChatsApp.resHelper.getFormattedString(R.string.pg_page_num, currentPage, lastPage)

    public override fun init() {
        super.init()
        lastPage = 0
        currentPage = 0
        numberedLinks = ArrayList()
    }

    constructor() : super() {}
    constructor(attributes: JSONObject) : super(attributes) {}

    /**
     * Always returns this.
     */
    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        return this
    }

    /**
     * Nested entry type held by numberedLinks; after its init, name and separator are empty
     * strings rather than null.
     */
    class NumberedLinkModel : BaseModel {
        @JsonField(json = "name")
        var name: String? = null

        @JsonField(json = "separator")
        var separator: String? = null

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any {
            return super.clone()
        }

        public override fun init() {
            super.init()
            name = ""
            separator = ""
        }

        constructor() : super() {}
        constructor(attributes: JSONObject) : super(attributes) {}

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
