/*
 * Lazily creates one shared InfoModel on first access. When the model is not already marked
 * loaded, it seeds the model from the JSON string saved under the "info_model" preference and then
 * calls load. InfoModelProvider only forwards to this getter.
 */
package app.models.util

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.InfoModel
import org.json.JSONException
import org.json.JSONObject

val instance: InfoModel
    get() {
        if (InfoModel.INSTANCE == null) {
            InfoModel.INSTANCE = InfoModel()
            if (!InfoModel.isLoaded) {
                val info = SpacesChatsApp.instance!!.prefs.getString(
                        "info_model", ""
                )
                // A null or empty preference skips parsing. A malformed string is ignored, and
                // load still runs on the blank model.
                if (info != null && info != "") {
                    try {
                        InfoModel.INSTANCE!!.setAttributes(JSONObject(info))
                    } catch (e: JSONException) {
                    }
                }

                InfoModel.INSTANCE!!.load()
            }
        }

        // Later calls skip the whole block and return the cached model.
        return InfoModel.INSTANCE!!
    }

/**
 * The shared InfoModel under the names its callers use: each returns the one [instance] builds
 * and restores from the saved "info_model" preference.
 */
object InfoModelProvider {
    @get:JvmName("sharedInstance")
    val instance: InfoModel
        get() = app.models.util.instance

    @JvmStatic
    fun getInstance(): InfoModel = app.models.util.instance

    @JvmStatic
    fun getInfo(): InfoModel = app.models.util.instance

    @JvmStatic
    fun get(): InfoModel = app.models.util.instance
}
