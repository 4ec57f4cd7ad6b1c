// Stand-in for an analytics SDK's holder of the application context (MultiTaskRunnable kind 7,
// reached only by the SDK's own code path).
package sdkcore

import android.content.Context

object SdkContext {
    @JvmStatic
    var context: Context? = null

    @JvmStatic
    fun getApplicationContext(): Context? = context
}
