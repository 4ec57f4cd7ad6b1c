package listeners

import android.content.Context
import com.alladex.app.cyrinex.SpacesChatsApp
import config.AppConfig
import com.alladex.app.cyrinex.models.text.StickerCategoryModel
import org.json.JSONObject

/**
 * The answers of the sticker request: the categories the server sends are kept for the emoji panel
 * and cached under stickers_cache for the next start; a failed request keeps what was cached.
 */
object ApiCallbacks {
    @JvmField
    val onStickersLoaded: (Int, JSONObject) -> Any? = { _, json ->
        val categories = json.optJSONArray("categories")
        if (categories != null) {
            StickerCategoryModel.categories = categories
            SpacesChatsApp.appContext!!.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(StickerCategoryModel.STICKERS_CACHE, categories.toString())
                .apply()
        }
        null
    }

    @JvmField
    val onStickersError: (Int, JSONObject) -> Any? = { _, _ -> null }
}
