/*
 * Result callback that hands the received bundle to the composer's restoreAttachments. The key is
 * not read. Nothing happens unless the fragment's activity is a MainActivity with an input
 * fragment present.
 */
package app.chat.handlers

import android.os.Bundle
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment

class UploadResultHandler(private val fragment: ChatFragment) : Function2<String, Bundle, Unit> {
    override fun invoke(key: String, bundle: Bundle) {
        val activity = fragment.activity
        if (activity !is MainActivity) {
            return
        } else {
            val fragmentRef = activity.inputFragmentRef
            if (fragmentRef != null) {
                val composer = fragmentRef.get()
                if (composer == null) {
                    return
                } else {
                    composer.restoreAttachments(bundle)
                }
            }
        }
    }
}
