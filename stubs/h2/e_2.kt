// Stand-in for the Facebook SDK's on-device model manager under its generated name, which only that
// SDK's own code path reaches (app.chat.callbacks.StartupTask kinds 22-24): a its instance; c fetches
// the models (none are fetched here), a applies them, b enables the features they serve.
package h2

import org.json.JSONObject

object e_2 {
    @JvmField val a = ModelManager()

    class ModelManager {
        private var models = JSONObject()

        fun c(): JSONObject? = null

        fun a(json: JSONObject) {
            models = json
        }

        fun b() {}
    }
}
