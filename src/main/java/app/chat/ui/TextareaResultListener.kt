package app.chat.ui

import android.content.Intent
import android.os.Bundle
import callbacks.ResultCallback
import results.ColorPickerCallback
import scopes.ProducerLambda
import androidx.fragment.app.createViewModelLazy

/**
 * Handles results from both the color picker and the attachment chooser on behalf of the composer
 * fragment.
 */
class TextareaResultListener(val fragment: ChatComposerBase) : ColorPickerCallback, ResultCallback {

    override fun onColorSelected(key: String, bundle: Bundle) {
        val f = fragment
        val color = bundle.getString("color") ?: return
        // A type of 1, which is also used when the key is absent, targets "color". Any other type
        // targets "fon". A missing color string ignores the result.
        f.formatPanel?.setColor(if (bundle.getInt("type", 1) == 1) "color" else "fon", color)
    }

    override fun onActivityResult(data: Any?) {
        // A null result clears pendingUri, so a cancelled pick leaves no stale uri behind.
        val intent = data as Intent? ?: run {
            fragment.getAttachHelper().pendingUri = null
            return
        }
        val f = fragment
        try {
            f.isLoading = true
            f.requestInputFocus()

            val results = f.getAttachHelper().parseResult(intent.getIntExtra("code", 0), intent, f)

            // An empty parse result skips the view model lookup entirely.
            if (results.isNotEmpty()) {
                // view model resolved through a lazily created owner
                val ownerProducer = OwnerProducerLambda(0, f)
                val owner = lazy(LazyThreadSafetyMode.NONE, ProducerLambda(ownerProducer, 2))
                val viewModel = f.createViewModelLazy(
                    TextareaViewModel::class,
                    ViewModelOwnerLambda(owner, 0),
                    ViewModelOwnerLambda(owner, 1),
                    ViewModelFactoryLambda(f, owner, 0)
                ).value
                viewModel.addAttachments(f.chatId.toString(), results)
            }
        } catch (t: Throwable) {
            // pendingUri is cleared on the failure path too, before the original error is
            // rethrown.
            f.getAttachHelper().pendingUri = null
            throw t
        }
        f.getAttachHelper().pendingUri = null
    }
}
