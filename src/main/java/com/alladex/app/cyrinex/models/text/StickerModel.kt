/*
 * One sticker: name, description, index and image stem, read from JSON under the keys in Contract.
 * Each setter returns the model itself so calls can be chained. path joins the configured host
 * with the fixed "i/st/t/" folder, the image stem and ".gif" to give the sticker's address.
 */
package com.alladex.app.cyrinex.models.text

import config.AppConfig
import android.os.Parcelable
import androidx.annotation.Keep
import util.IndexMessages
import creator.ModelCreator
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import org.json.JSONObject

@Keep
class StickerModel : BaseModel {
    constructor()
    constructor(attributes: JSONObject?) : super(attributes)

    @JsonField(json = Contract.NAME)
    private var name: String? = null

    @JsonField(json = Contract.DESCR)
    private var description: String? = null

    @JsonField(json = Contract.INDEX)
    private var index = 0

    /**
     * Holds only the file stem; path adds the folder prefix and the ".gif" suffix, so a value that
     * already ends in ".gif" would get a second one.
     */
    @JsonField(json = Contract.IMG)
    private var img: String? = null

    fun getName(): String? {
        return name
    }

    fun setName(name: String?): StickerModel {
        this.name = name
        return this
    }

    fun getDescription(): String? {
        return description
    }

    fun setDescription(description: String?): StickerModel {
        this.description = description
        return this
    }

    fun getImg(): String? {
        return img
    }

    fun getIndex(): Int {
        return index
    }

    fun setIndex(index: Int): StickerModel {
        this.index = index
        return this
    }

    fun setImg(img: String?): StickerModel {
        this.img = img
        return this
    }

    // URL of the sticker GIF on the configured host
    val path: String
        get() = IndexMessages.concat("https://", AppConfig.host, "/") + "i/st/t/" + img + ".gif"

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    @Keep
    object Contract {
        const val NAME = "name"
        /**
         * The JSON key for description is the short form "descr", not the field's name.
         */
        const val DESCR = "descr"
        const val INDEX = "index"
        const val IMG = "img"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
