/*
 * Makes a span of message text clickable, with kind choosing both what a tap does and how the span
 * is drawn; target and data change type with kind and are cast where they are used. Kind 0 inserts
 * the span's words, joined by spaces, at the composer's cursor. Kind 1 opens target as a link,
 * then runs the processor's extra action. Kind 2 shows target's text in a scrollable dialog titled
 * with data. Any other kind hands the message's room to the view's chatTransfer callback.
 */
package app.chat.callbacks

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import app.chat.moderation.ChatMessageView
import app.chat.ui.TextEditorHost
import app.handlers.DeepLinkRouter
import app.lambdas.StringUtils
import dialogs.AlertDialogBuilder
import app.attach.AppUtils
import app.attach.SpanData
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.html.GumboProcessor
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.views.base.ActiveAttachView

class TextActionSpan(
    val target: Any,
    val kind: Int,
    val data: Any
) : ClickableSpan() {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val listener = (target as SpanPagerAdapter).listener
                val str = StringUtils.join((data as SpanData).text, " ")
                val editor = (listener as TextEditorHost).composer
                val input = editor.inputField
                if (input != null) {
                    val text = input.text
                    if (text != null) {
                        // The words go in at selectionStart, ahead of any selection, which stays
                        // in place; nothing happens without an input field or text.
                        text.insert(editor.inputField!!.selectionStart, str)
                    }
                }
            }
            1 -> {
                DeepLinkRouter.openUrlFromView(view, target as String)
                val handler = (data as GumboProcessor).linkAdditionalAction
                handler?.invoke()
            }
            2 -> {
                // No dialog is shown when the app has no current callback activity.
                val activity = SpacesChatsApp.instance!!.currentCallback ?: return
                val container = ActiveAttachView(activity)
                container.attachments = ArrayList()
                container.orientation = 1
                container.mContext = activity
                container.setText(target as String)

                val padVal = AppUtils.dpToPxInt(10)
                val padHorizontal = AppUtils.dpToPxInt(6)
                container.setPadding(padHorizontal, padVal, padHorizontal, padVal)

                val wrapper = FrameLayout(activity)
                val scroll = ScrollView(activity)
                val lp = FrameLayout.LayoutParams(-1, -2)
                val margin = 32
                // The 32 margin is raw pixels, unlike the dp-based padding above.
                lp.setMargins(margin, margin, margin, margin)
                lp.gravity = 17
                scroll.addView(container)
                wrapper.addView(scroll, lp)

                AlertDialogBuilder(activity, R.style.AlertDialogWhiteTheme)
                    .setView(wrapper)
                    .setTitle(data as String)
                    .create()
                    .show()
            }
            else -> {
                val transfer = (target as ChatMessageView).chatTransfer
                // A view without a chatTransfer callback ignores the tap; roomName must be
                // non-null, or the !! throws.
                if (transfer != null) {
                    val msg = data as ChatMessageModel
                    transfer(msg.roomId, msg.roomName!!)
                }
            }
        }
    }

    /**
     * Kinds 1–3 take the link colour. Kind 3 always drops the underline, and kind 1 drops it only
     * for invisible links. Kind 0 and any other kind keep ClickableSpan's default look.
     */
    override fun updateDrawState(paint: TextPaint) {
        when (kind) {
            1 -> {
                if ((data as GumboProcessor).mInvisibleLinks) {
                    paint.isUnderlineText = false
                } else {
                    super.updateDrawState(paint)
                }
                paint.color = SpacesChatsApp.getColor(R.color.button_round_bg)
            }
            2 -> {
                super.updateDrawState(paint)
                paint.color = SpacesChatsApp.getColor(R.color.button_round_bg)
            }
            3 -> {
                paint.color = SpacesChatsApp.getColor(R.color.button_round_bg)
                paint.isUnderlineText = false
            }
            else -> {
                super.updateDrawState(paint)
            }
        }
    }
}
