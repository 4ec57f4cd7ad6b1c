/*
 * Keeps one shared object for a config made of categories of head images plus an
 * integer-to-integer cost map, read from the "Types" and "Cost" keys. getInstance creates that
 * object on first use. load sends the "getUserHeadsConfig" request with a handler holding this
 * model, and skips it while the shared isLoaded flag is true; reload clears the flag first.
 * getFemaleIcons and getMaleIcons return the head list of the category whose id is 2 or 1.
 */
package com.alladex.app.cyrinex.models.services

import android.os.Parcelable
import app.upload.RequestParams
import app.session.response.SessionResponseHandler
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import creator.ModelCreator

class UserHeadsModel private constructor() : BaseModel() {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)

        @JvmField
        var INSTANCE: UserHeadsModel? = null

        @JvmField
        var isLoaded = false

        /**
         * Creates INSTANCE on the first call and returns that same object afterwards.
         */
        @JvmStatic
        fun getInstance(): UserHeadsModel {
            // getInstance only creates the object and does not call load.
            if (INSTANCE == null) {
                INSTANCE = UserHeadsModel()
            }

            return INSTANCE!!
        }
    }

    class HeadModel : BaseModel() {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
        }

        /**
         * The JSON "id" lives in a private field and is read and written only through the base
         * class's getOuterId and setOuterId overrides.
         */
        @JsonField(json = "id")
        private var outerId: Int = 0
        override fun getOuterId(): Int = outerId
        override fun setOuterId(value: Int) { outerId = value }

        @JsonField(json = "img")
        var img: String? = null

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any = super.clone()

        override fun init() {
            super.init()

            // img is declared nullable, but the reset sets it to an empty string rather than null.
            img = ""
        }

    }

    class CategoryModel : BaseModel() {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
        }

        @JsonField(json = "id")
        private var outerId: Int = 0
        override fun getOuterId(): Int = outerId
        override fun setOuterId(value: Int) { outerId = value }

        @JsonField(json = "name")
        var name: String? = null

        /**
         * The JSON key "icons" fills heads.
         */
        @JsonField(json = "icons")
        var heads: ArrayList<HeadModel>? = null

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any = super.clone()

        override fun init() {
            super.init()

            name = ""
            heads = ArrayList()
        }

    }

    @JsonField(json = "Types")
    var categories: ArrayList<CategoryModel>? = null

    @JsonField(json = "Cost")
    var cost: HashMap<Int, Int>? = null

    fun load() {
        // While isLoaded is true no request goes out, and this method itself never sets the flag.
        if (isLoaded) {
            return
        }

        // The success callback is attached to the request before execute runs it.
        e_2.L(e_2.t("api/services"), "getUserHeadsConfig", RequestParams()).apply {
            successCallback = SessionResponseHandler(this@UserHeadsModel, 1)
        }.execute()
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    fun getFemaleIcons(): ArrayList<HeadModel> {
        // This throws if categories is null, or if the matching category's heads is null. It
        // returns the first category with id 2, and that category's own list rather than a copy. A
        // new empty list comes back when no category matches.
        for (category in categories!!) {
            if (category.outerId == 2) {
                return category.heads!!
            }
        }

        return arrayListOf()
    }

    /**
     * Same search as getFemaleIcons, for the category with id 1.
     */
    fun getMaleIcons(): ArrayList<HeadModel> {
        for (category in categories!!) {
            if (category.outerId == 1) {
                return category.heads!!
            }
        }

        return arrayListOf()
    }

    override fun init() {
        super.init()

        cost = HashMap()
        categories = ArrayList()
    }

    fun reload() {
        // Clearing the flag first lets load send a new request even after an earlier load.
        isLoaded = false

        load()
    }

}
