// Stand-in for an analytics SDK's event suggestion parts: the click predictor with its screen name,
// the feature extractor and the cache of predictions by context (MultiTaskRunnable kind 7, reached
// only by the SDK's own code path).
package suggestions

import org.json.JSONObject

class ClickPredictor(@JvmField val screenName: String?)

object FeatureExtractor {
    /** One feature per top-level key of the view tree, its value's length. */
    @JvmStatic
    fun getDenseFeatures(platform: String, tree: JSONObject): FloatArray? {
        val keys = tree.keys().asSequence().toList()
        if (keys.isEmpty()) return null
        return FloatArray(keys.size) { tree.opt(keys[it])?.toString()?.length?.toFloat() ?: 0f }
    }

    @JvmStatic
    fun getTextFeature(eventName: String, screenName: String?, platform: String): String =
        "$eventName | ${screenName ?: ""}, $platform".lowercase()

    @JvmStatic
    fun processPrediction(prediction: String, eventName: String, features: FloatArray) {
        PredictionCache.put(eventName, prediction)
    }
}

object PredictionCache {
    private val predictions = HashMap<String, String>()

    @JvmStatic
    fun put(key: String, prediction: String) {
        synchronized(predictions) { predictions[key] = prediction }
    }

    @JvmStatic
    fun get(key: String): String? = synchronized(predictions) { predictions[key] }
}
