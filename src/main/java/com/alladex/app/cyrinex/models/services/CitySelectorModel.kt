/*
 * Holds the JSON-mapped data for a city selector: optional country, city and region entries, a
 * label, a button, error and empty texts, and access settings. City and country entries each carry
 * a list of offers, and an offer can point back to a country whose caption is joined onto its own.
 * display builds the selector view around this model. Each init resets its type's JSON-mapped
 * fields to empty strings, zero, null or new lists. Each clone goes to the base class's clone.
 */
package com.alladex.app.cyrinex.models.services

import app.chat.format.CitySelectorView
import android.content.Context
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import creator.ModelCreator
import com.alladex.app.cyrinex.models.SiteButtonModel
import com.alladex.app.cyrinex.models.acl.ACLSettingsModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel

class CitySelectorModel : BaseModel() {

    /**
     * One city entry read from JSON, with the offers that belong to it.
     */
    class CityModel : BaseModel() {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
        }

        @JsonField(json = "name")
        var name: String = ""

        @JsonField(json = "value")
        var value: Int = 0

        @JsonField(json = "caption")
        var caption: String = ""

        @JsonField(json = "btn_name")
        var btnName: String = ""

        @JsonField(json = "offers")
        var offers: ArrayList<OfferModel> = ArrayList()

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any = super.clone()

        /**
         * offers is replaced with a new list rather than cleared, so a list taken from this model
         * before the reset keeps its items.
         */
        override fun init() {
            super.init()
            name = ""
            value = 0
            caption = ""
            btnName = ""
            offers = ArrayList()
        }

    }

    /**
     * Country entry with the same fields as a city plus mode, an integer read from the "mode" key.
     */
    class CountryModel : BaseModel() {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
        }

        @JsonField(json = "name")
        var name: String = ""

        @JsonField(json = "value")
        var value: Int = 0

        @JsonField(json = "mode")
        var mode: Int = 0

        @JsonField(json = "caption")
        var caption: String = ""

        @JsonField(json = "btn_name")
        var btnName: String = ""

        @JsonField(json = "offers")
        var offers: ArrayList<OfferModel> = ArrayList()

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any = super.clone()

        override fun init() {
            super.init()
            name = ""
            value = 0
            mode = 0
            caption = ""
            btnName = ""
            offers = ArrayList()
        }

    }

    /**
     * An offer may hold a CountryModel, and a CountryModel holds offers, so the JSON can nest in
     * both directions.
     */
    class OfferModel : BaseModel() {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
        }

        @JsonField(json = "caption")
        var caption: String = ""

        @JsonField(json = "btn_name")
        var btnName: String = ""

        @JsonField(json = "id")
        var id: Int = 0

        @JsonField(json = "country")
        var country: CountryModel? = null

        /**
         * The country's caption goes after a comma only when the offer has a country and that
         * caption is non-empty; TextUtils.isEmpty counts null as empty, so a missing country adds
         * nothing. For example, caption "North" with country caption "East" gives "North, East",
         * and with no country it gives "North".
         */
        fun getFullCaption(): String = caption + if (!TextUtils.isEmpty(country?.caption)) {
                ", ${country?.caption ?: null}"
            } else {
                ""
            }

        // The full caption as a property, for the city options that show it.
        val fullCaption: String
            /**
             * On the JVM this getter would otherwise be named getFullCaption() and clash with the
             * function above, so it gets its own name.
             */
            @JvmName("fullCaptionValue") get() = getFullCaption()

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any = super.clone()

        /**
         * Offers hold no list, so the reset only zeroes id, empties the texts and drops the
         * country reference.
         */
        override fun init() {
            super.init()
            id = 0
            caption = ""
            btnName = ""
            country = null
        }

    }

    class RegionModel : BaseModel() {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
        }

        @JsonField(json = "name")
        var name: String = ""

        @JsonField(json = "value")
        var value: Int = 0

        @JsonField(json = "caption")
        var caption: String = ""

        @JsonField(json = "btn_name")
        var btnName: String = ""

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any = super.clone()

        override fun init() {
            super.init()
            name = ""
            value = 0
            caption = ""
            btnName = ""
        }

    }

    @JsonField(json = "access_settings")
    var accessSettings: ACLSettingsModel? = null

    /**
     * country, city and region are separate nullable objects, and nothing in this class checks
     * that they match each other.
     */
    @JsonField(json = "country")
    var country: CountryModel? = null

    @JsonField(json = "city")
    var city: CityModel? = null

    @JsonField(json = "region")
    var region: RegionModel? = null

    @JsonField(json = "label")
    var label: String = ""

    @JsonField(json = "button")
    var button: SiteButtonModel? = null

    @JsonField(json = "error")
    var error: String = ""

    @JsonField(json = "empty_text")
    var emptyText: String = ""

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    /**
     * Each call builds a new CitySelectorView and hands it this model object itself, not a copy.
     */
    override fun display(context: Context): View = CitySelectorView(context).apply {
        setModel(this@CitySelectorModel)
    }

    /**
     * Strings go back to "" and country, city, region, button and access settings go back to null.
     */
    override fun init() {
        // The base reset runs first, so the values set below are the ones left after init.
        super.init()

        country = null
        city = null
        region = null
        label = ""
        button = null
        accessSettings = null
        error = ""
        emptyText = ""
    }

}
