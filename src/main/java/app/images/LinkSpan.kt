/*
 * Provides a clickable text span whose kind picks the action. Kind 0 copies a
 * SpannableStringBuilder to the clipboard and is drawn without an underline. Any other kind opens
 * an ExternalAttachModel's link and keeps the default link styling.
 */
package app.images

import app.attach.AppUtils as UiUtils
import app.handlers.DeepLinkRouter
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.alladex.app.cyrinex.models.files.attach.ExternalAttachModel

class LinkSpan(val kind: Int, val payload: Any) : ClickableSpan() {
    override fun onClick(widget: View) {
        when (kind) {
            0 -> UiUtils.copyToClipboard(payload as SpannableStringBuilder, null)
            else -> DeepLinkRouter.openUrlFromView(widget, (payload as ExternalAttachModel).link!!)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        when (kind) {
            0 -> ds.isUnderlineText = false
            else -> super.updateDrawState(ds)
        }
    }
}
