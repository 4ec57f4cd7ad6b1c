/*
 * Dialog shown before opening a link. It reads the url and its display text from the arguments
 * under "url" and "url_for_show", shows two texts formatted with the display URL, and hands its
 * open button to ViewClickListener with code 23 and the fragment itself.
 */
package app.chat.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import fragments.BaseDialogFragment as BaseFragment
import app.chat.handlers.ViewClickListener
import app.attach.AppUtils as AppResources
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.views.base.ButtonView

class UrlDialogFragment : BaseFragment() {
    var url: String = ""
    var urlForShow: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A missing hostActivity, url or display text each dismiss the dialog and return null, so no view is
        // built.
        if (activity == null) {
            dismiss()
            return null
        }
        // Each value is stored in its field before it is checked, so whatever receives this
        // fragment from the open button can read url; a missing key yields "" and leads to
        // dismissal.
        val urlString = requireArguments().getString("url", "")
        url = urlString
        if (TextUtils.isEmpty(urlString)) {
            dismiss()
            return null
        }
        val urlDisplay = requireArguments().getString("url_for_show", "")
        urlForShow = urlDisplay
        if (TextUtils.isEmpty(urlDisplay)) {
            dismiss()
            return null
        }
        val dialogView = inflater.inflate(R.layout.url_info, null, false)
        val messageView = dialogView.findViewById<TextView>(R.id.title)
        // The display URL is formatted into page_warning and the result is parsed as HTML (mode 0,
        // legacy), so markup in the string resource renders as styled text; the description below
        // is built the same way from page_blocked_desc2.
        val safeHtml = androidx.core.text.HtmlCompat.fromHtml(
            AppResources.getFormattedString(R.string.page_warning, urlForShow),
            0
        )
        messageView.setText(safeHtml)
        val openButton = dialogView.findViewById<ButtonView>(R.id.open_button)
        openButton.applyIconTint(R.color.link_button, false)
        openButton.setOnClickListener(ViewClickListener(23, this))
        val descriptionView = dialogView.findViewById<TextView>(R.id.description)
        val descriptionText = androidx.core.text.HtmlCompat.fromHtml(
            AppResources.getFormattedString(R.string.page_blocked_desc2, urlForShow),
            0
        )
        descriptionView.setText(descriptionText)
        return dialogView
    }
}
