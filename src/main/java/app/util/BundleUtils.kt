package app.util

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener

/**
 * Navigation arguments and fragment results: bundles built from key/value pairs, the push
 * registration id that SpacFCMService stores, and the "upload" result that the file pickers
 * answer with.
 */
object BundleUtils {
    /** A bundle holding each pair's value under its key. */
    @JvmStatic
    fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle = androidx.core.os.bundleOf(*pairs)

    @JvmStatic
    fun fromPairs(vararg pairs: Pair<String, Any?>): Bundle = bundleOf(*pairs)

    @JvmStatic
    fun createBundle(vararg pairs: Pair<String, Any?>): Bundle = bundleOf(*pairs)

    /** Arguments for a screen that takes none. */
    @JvmStatic
    fun createArgs(): Bundle = Bundle()

    @JvmStatic
    fun emptyBundle(): Bundle = Bundle()

    @JvmStatic
    fun empty(): Bundle = Bundle()

    /** The push token SpacFCMService.onNewToken keeps under "fcm"; null before the first one. */
    @JvmStatic
    fun getRegistrationId(context: Context): String? =
        context.getSharedPreferences("_", Context.MODE_PRIVATE).getString("fcm", null)

    @JvmStatic
    fun getPushToken(context: Context): String? = getRegistrationId(context)

    /** Hands the pickers' "upload" result (attachments, code) to the listener. */
    @JvmStatic
    fun register(fragment: Fragment, listener: (String, Bundle) -> Unit) {
        fragment.setFragmentResultListener("upload", listener)
    }

    @JvmStatic
    fun observe(fragment: Fragment, listener: (Any?, Any?) -> Any?) {
        fragment.setFragmentResultListener("upload") { key, bundle -> listener(key, bundle) }
    }
}
