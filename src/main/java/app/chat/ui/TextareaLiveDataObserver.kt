/*
 * Applies one kind of LiveData update to the chat composer: input text, the replied-to user, the
 * attachment list, private mode, or a pending attachment URI. The kind given at construction picks
 * the branch, and data is cast to that branch's type.
 */
package app.chat.ui

import android.net.Uri
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.files.attach.AttachModel

class TextareaLiveDataObserver(val textarea: ChatComposerBase, val kind: Int) : Observer<Any?> {

    override fun onChanged(data: Any?) {
        val b = textarea
        when (kind) {
            0 -> {
                val text = data as CharSequence
                // Text equal to what is already shown is not set again, since setText would move
                // the cursor and fire text watchers anyway.
                if (!TextUtils.equals(b.inputField?.text?.toString() ?: "null", text)) {
                    b.inputField?.setText(text)
                }
            }
            1 -> {
                val state = data as RepliedUser
                b.pendingState = state
                // A positive id shows the reply banner with the user's name; zero or below hides
                // it.
                if (state.id > 0) {
                    b.summaryText?.text = AppUtils.getFormattedString(R.string.interview_replied, state.name)
                    b.summaryLayout?.visibility = View.VISIBLE
                } else {
                    b.summaryLayout?.visibility = View.GONE
                }
            }
            2 -> {
                val models = data as List<AttachModel>
                val c = b.attachmentsContainer
                if (c != null) {
                    // models shown in the container but no longer in the new list
                    val currentModels = mutableListOf<AttachModel>()
                    val displayedModels = c.attachments
                    for (d in displayedModels) {
                        if (d != null && !models.contains(d)) {
                            currentModels.add(d)
                        }
                    }
                    // A new model is attached when it is missing, or when it is present but its
                    // contents differ; identical ones are left alone.
                    for (d in models) {
                        if (c.attachments.contains(d)) {
                            val d2 = c.attachments[c.attachments.indexOf(d)]
                            if (d2 != null && d2.areContentsTheSame(d)) {
                            } else {
                                b.attachModel(d, false)
                            }
                        } else {
                            b.attachModel(d, false)
                        }
                    }
                    // Stale entries were collected before any were attached, so models that were
                    // just added are never removed here.
                    for (d in currentModels) {
                        c.removeAttachment(d, d.editView)
                    }
                }
            }
            3 -> {
                val isSecret = data as Boolean
                // Private mode changes the input background, the extra button's tint and icon, and
                // the flag together.
                if (isSecret) {
                    b.inputField?.background = AppUtils.getDrawable(R.drawable.background_text_input_private)
                    b.extraButton?.applyIconTint(R.color.color_gray_secondary_text, false)
                    b.extraButton?.setIcon(R.drawable.welsarix_ic_add_image_private)
                    b.isPrivate = true
                } else {
                    b.inputField?.background = AppUtils.getDrawable(R.drawable.background_text_input)
                    b.extraButton?.applyIconTint(R.color.color_top, false)
                    b.extraButton?.setIcon(R.drawable.welsarix_ic_add_image)
                    b.isPrivate = false
                }
            }
            else -> {
                val uri = data as String
                // An empty string clears the pending URI instead of parsing it.
                b.getAttachHelper().pendingUri = if (TextUtils.isEmpty(uri)) null else Uri.parse(uri)
            }
        }
    }
}
