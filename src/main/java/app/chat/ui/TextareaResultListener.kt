/*
 * Handles two kinds of results for the chat composer: a colour picked in another fragment is
 * applied to the format panel, and an intent returned by an activity is parsed into attachments
 * for the reply view model. In both cases it writes into the composer it was built with.
 */
package app.chat.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.FragmentResultListener
import androidx.fragment.app.viewModels

class TextareaResultListener(val fragment: ChatComposerBase) : FragmentResultListener, ActivityResultCallback<Intent?> {

    override fun onFragmentResult(key: String, bundle: Bundle) {
        val f = fragment
        // A bundle without "color" is ignored; type 1, or a missing type, applies a text colour,
        // and any other type applies "fon".
        val color = bundle.getString("color") ?: return
        f.formatPanel?.applyFormat(if (bundle.getInt("type", 1) == 1) "color" else "fon", color)
    }

    override fun onActivityResult(data: Intent?) {
        // A null result clears the pending URI and stops.
        val intent = data as Intent? ?: run {
            fragment.getAttachHelper().pendingUri = null
            return
        }
        val f = fragment
        try {
            f.isLoading = true
            f.requestInputFocus()

            // A missing "code" extra is read as 0.
            val results = f.getAttachHelper().parseResult(intent.getIntExtra("code", 0), intent, f)

            if (results.isNotEmpty()) {
                // the activity's view model, as the composer itself reads it
                val viewModel: ReplyViewModel by f.viewModels(ownerProducer = { f.requireActivity() })
                viewModel.addAttachments(f.chatId.toString(), results)
            }
        } catch (t: Throwable) {
            // The pending URI is cleared whether parsing succeeds or throws; the error is then
            // rethrown.
            f.getAttachHelper().pendingUri = null
            throw t
        }
        f.getAttachHelper().pendingUri = null
    }
}
