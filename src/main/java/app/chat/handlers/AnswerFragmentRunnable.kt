/*
 * Runs one of two view updates on an AnswerFragment, or schedules one, depending on the mode it
 * was built with. Mode 0 swaps the blacklist buttons and shows a message box, mode 1 posts a
 * mode-2 copy to the main thread, and any other mode restores the buttons and the message
 * container.
 */
package app.chat.handlers

import android.text.SpannableString
import android.view.View
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.MessageBoxModel
import com.alladex.app.cyrinex.ui.chat.fragments.AnswerFragment

class AnswerFragmentRunnable(
    private val fragment: AnswerFragment,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            // Every view is reached through a safe call, so any view that is null is skipped.
            0 -> {
                fragment.blacklistButton?.visibility = View.GONE
                fragment.removeFromBlacklistButton?.visibility = View.VISIBLE

                val answer = fragment.answer
                // The message box model is built only when an answer exists, and it is stored on
                // the answer as well as shown. The container below is hidden either way.
                if (answer != null) {
                    val text = SpannableString.valueOf(SpacesChatsApp.getString(2132018421))
                    val model = MessageBoxModel()
                    model.customText = text
                    model.severity = 1
                    fragment.messageBoxView?.setModel(model)
                    fragment.messageBoxView?.visibility = View.VISIBLE
                    answer.messageBox = model
                }

                fragment.messageBoxContainer?.visibility = View.GONE
            }

            1 -> {
                // The new instance falls into the else branch, so the reset runs later on the main
                // thread.
                SpacesChatsApp.postToMainThread(
                    AnswerFragmentRunnable(fragment, 2)
                )
            }

            else -> {
                fragment.blacklistButton?.visibility = View.VISIBLE
                fragment.removeFromBlacklistButton?.visibility = View.GONE
                fragment.messageBoxContainer?.visibility = View.VISIBLE
                fragment.messageBoxView?.visibility = View.GONE
            }
        }
    }
}
