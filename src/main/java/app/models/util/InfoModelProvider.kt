package app.models.util

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.InfoModel
import org.json.JSONException
import org.json.JSONObject

val instance: InfoModel
    get() {
        // The model is built only once; later reads return the same instance.
        if (InfoModel.INSTANCE == null) {
            InfoModel.INSTANCE = InfoModel()
            if (!InfoModel.isLoaded) {
                val info = SpacesChatsApp.instance!!.prefs.getString(
                        "info_model", ""
                )
                // Stored attributes are applied before load(); an empty or malformed "info_model"
                // value leaves the new model as constructed.
                if (info != null && info != "") {
                    try {
                        InfoModel.INSTANCE!!.setAttributes(JSONObject(info))
                    } catch (e: JSONException) {
                    }
                }

                InfoModel.INSTANCE!!.load()
            }
        }

        return InfoModel.INSTANCE!!
    }
