/*
 * Runs one of several composer UI steps against a ChatComposerBase, chosen by the kind given when
 * the runnable is built, so callers can post it to run later. The kinds cover focusing the input
 * field, hiding the keyboard, moving the extra and emoji buttons, dropping a registry key, and
 * showing or hiding the attachments container.
 */
package app.chat.ui

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import app.attach.ListenerRegistry
import com.alladex.app.cyrinex.R

class FocusRunnable(
    @JvmField val fragment: ChatComposerBase,
    @JvmField val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                if (fragment.inputField != null) {
                    try {
                        fragment.inputField!!.requestFocus()
                        // isLoading works as a one-shot flag. The keyboard is requested only on
                        // the first run after the flag was set, and the flag is cleared before the
                        // request.
                        if (fragment.isLoading) {
                            fragment.isLoading = false
                            val et = fragment.inputField
                            if (et != null) {
                                val imm =
                                    (et.context.getSystemService("input_method") as InputMethodManager)
                                // showSoftInput is called only while the input method manager
                                // reports itself active.
                                if (imm.isActive()) {
                                    imm.showSoftInput(et, 0)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                return
            }

            1 -> {
                fragment.hideKeyboardAndReset()
                return
            }

            2 -> {
                val extraButton = fragment.extraButton
                if (extraButton != null) {
                    val p = extraButton.getLayoutParams() as RelativeLayout.LayoutParams
                    p.removeRule(11)
                    p.addRule(1, R.id.chat_btn_wrapper)
                    // Reassigning the changed layout params makes the view lay out again with the
                    // new rules.
                    extraButton.setLayoutParams(p)
                }
                val emojiButton = fragment.emojiButton
                if (emojiButton != null) {
                    val p = emojiButton.getLayoutParams() as RelativeLayout.LayoutParams
                    p.addRule(9)
                    p.removeRule(0)
                    emojiButton.setLayoutParams(p)
                }
                return
            }

            3 -> {
                fragment.hideKeyboardAndReset()
                return
            }

            4 -> {
                ListenerRegistry.INSTANCE.unregisterKey(fragment, 39)
                return
            }

            else -> {
                val attachmentsContainerView = fragment.attachmentsContainerView
                if (attachmentsContainerView != null) {
                    val a = fragment.attachmentsContainer
                    attachmentsContainerView.setVisibility(
                        if (a == null || a.attachments
                                .size >= a.maxAttachments
                        ) View.GONE else View.VISIBLE
                    )
                }
                return
            }
        }
    }
}
