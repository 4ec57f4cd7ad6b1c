// Stand-in for an analytics SDK's on-device model runner (MultiTaskRunnable kind 7, reached only by
// the SDK's own code path). No model is loaded here, so there is never a prediction.
package mlmodels

enum class ModelTask { MTML_APP_EVENT_PREDICTION }

object ModelPredictor {
    @JvmStatic
    fun predict(task: ModelTask, dense: Array<FloatArray>, texts: Array<String>): Array<String>? = null
}
