/*
 * Holds one position in a file slider: the current index, the total count, the neighbouring URLs
 * and the API params, all bound to JSON keys through @JsonField. countString formats the index and
 * count through a string resource for display. setAttributes adds nothing beyond the base call.
 */
package com.alladex.app.cyrinex.models.files

import android.os.Parcelable
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import org.json.JSONObject
import app.upload.RequestParams
import creator.ModelCreator

class FileSliderModel : BaseModel {

    @JsonField(json = "sn")
    var index: Int = 0
        private set

    @JsonField(json = "nextURL")
    var nextURL: String? = null
        private set

    @JsonField(json = "prevURL")
    var prevURL: String? = null
        private set

    /**
     * Total number of slider elements, exposed read-only through count and used with index in
     * countString.
     */
    @JsonField(json = "count")
    private var mCount: Int = 0

    /**
     * @return Returns total count of elements.
     */
    val count: Int
        get() = mCount

    @JsonField(json = "api_params")
    var apiParams: RequestParams? = null
        private set

    /**
     * @return Returns the current element number together with the total count.
     */
    val countString: String
        get() = SpacesChatsApp.resHelper.getFormattedString(R.string.string_slider_counter, index, mCount)

    constructor() : super()

    constructor(attributes: JSONObject) : super(attributes)

    /**
     * Public override that only delegates, returning this model typed as BaseModel.
     */
    public override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        return this
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Init model by default.
     */
    override fun init() {
        // The neighbour URLs start as "" rather than null after init.
        super.init()
        index = 0
        mCount = 0
        nextURL = ""
        prevURL = ""
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
