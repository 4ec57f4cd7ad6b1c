// Stand-in for an analytics SDK's utility that names the app (MultiTaskRunnable kind 7, reached
// only by the SDK's own code path).
package sdkutils

import android.content.Context

object SdkUtility {
    @JvmStatic
    fun getAppName(context: Context?): String? =
        context?.applicationInfo?.loadLabel(context.packageManager)?.toString()
}
