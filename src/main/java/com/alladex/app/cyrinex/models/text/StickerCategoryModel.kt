/*
 * A sticker category holding an id and its list of stickers, with its JSON keys kept in Contract;
 * the companion also holds a categories array shared by all instances and a cache key name.
 */
package com.alladex.app.cyrinex.models.text

import android.os.Parcelable
import androidx.annotation.Keep
import creator.ModelCreator
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import org.json.JSONArray
import org.json.JSONObject

@Keep
class StickerCategoryModel : BaseModel {
    constructor()

    @JsonField(json = Contract.ID)
    private var outerId: Int = 0
    override fun getOuterId(): Int = outerId
    override fun setOuterId(value: Int) { outerId = value }
    constructor(attributes: JSONObject?) : super(attributes)

    /**
     * The setter is private and nothing in this class assigns it, so outside code can read the
     * list but not replace it.
     */
    @JsonField(json = Contract.STICKERS)
    var stickers: List<StickerModel>? = null
        private set

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    @Keep
    object Contract {
        const val ID = "id"
        const val STICKERS = "stickers"
    }

    companion object {
        const val STICKERS_CACHE = "stickers_cache"

        /**
         * One mutable static slot shared by every instance and reachable from Java as a plain
         * field.
         */
        @JvmField
        var categories: JSONArray? = null

        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
