package handlers

import android.os.Bundle
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment

/**
 * The room's "upload" result listener: the files picked in a media picker opened from the room go
 * to the main screen's composer, which adds them to the message being written.
 */
class TalkClickListener(val fragment: ChatFragment) : (String, Bundle) -> Unit {
    override fun invoke(key: String, bundle: Bundle) {
        val activity = fragment.activity as? MainActivity ?: return
        activity.inputFragmentRef.get()?.restoreAttachments(bundle)
    }
}
