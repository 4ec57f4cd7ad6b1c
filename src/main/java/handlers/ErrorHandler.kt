package handlers

import androidx.fragment.app.Fragment
import app.glue.MediaViewerActivity

/**
 * The error callback of a form request: the server's error text (CallbackDispatcher 10 hands it on)
 * is shown to the user. Kind 1 is the profile edit form (WelsarixEditFragment): the text goes to
 * the host activity's message bar, as the edit's success message does.
 */
class ErrorHandler(val kind: Int, val target: Any?) : (Any?) -> Unit {
    override fun invoke(error: Any?) {
        when (kind) {
            1 -> {
                val text = error?.toString() ?: return
                // Shown only while the form is attached to a MediaViewerActivity.
                val viewer = (target as Fragment).activity as? MediaViewerActivity ?: return
                viewer.showMessageWithLink(-1, text, "")
            }
        }
    }
}
