package app.chat.format

import android.view.View
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.views.FormatPanelView
import com.alladex.app.cyrinex.views.base.ButtonView

/**
 * The format panel's buttons that open or close a part of the panel; each gets the button
 * itself so that its tint shows whether its part is open. Code 0 is the format rows, 1 the code
 * language list (closed again by choosing a language, see ClickDispatcher), 2 the link.
 */
class FormatToggleListener(
    private val panel: FormatPanelView,
    private val button: ButtonView,
    private val code: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (code) {
            0 -> toggle(panel.primaryPanel)
            1 -> toggle(panel.secondaryPanel)
            // The link found on the clipboard when the panel opened becomes the url tag's value;
            // without one, the selection itself is the link.
            else -> panel.wrapSelection("url", panel.linkUrl)
        }
    }

    private fun toggle(part: View) {
        val open = part.visibility != View.VISIBLE
        part.visibility = if (open) View.VISIBLE else View.GONE
        button.applyIconTint(if (open) R.color.colorIconButtonRipple else R.color.format_button_active, false)
        panel.swapPanelLayout()
    }
}
