/*
 * A compact version of the linked-site row, where both the site address and the nick are buttons.
 * setModel picks click targets based on which URLs the model carries and passes them to
 * SiteClickListener with a mode number. The favicon is filled in later by CompactSiteIconCallback
 * through the public siteButton.
 */
package app.biography

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.chat.handlers.ClickDispatcher
import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.user.welsarix.biography.BiographyItemModel
import com.alladex.app.cyrinex.views.base.ButtonView
import java.io.IOException

class CompactSiteView(context: Context) : LinearLayout(context) {
  val siteButton: ButtonView
  private val nickButton: ButtonView
  private val accessButton: ButtonView
  fun setModel(model: BiographyItemModel.Site) {
    siteButton.setText(model.siteURL)
    if (!TextUtils.isEmpty(model.faviconURL)) {
      AppUtils.loadBitmapWithListener(model.faviconURL, CompactSiteIconCallback(this))
    }
    // The address button gets a click handler (mode 1, search) only when a search URL exists;
    // otherwise it keeps any listener it already had.
    if (!TextUtils.isEmpty(model.searchURL)) {
      siteButton.setOnClickListener(SiteClickListener(model, 1))
    }
    // An empty or null nick is shown as a single space instead of an empty label.
    val nick = if (!TextUtils.isEmpty(model.nick)) model.nick else " "
    nickButton.setText(nick)
    // The profile link takes priority. With both URLs set, mode 2 opens redirectProfileURL. With
    // only redirectSiteURL set, mode 3 opens it. With neither, no listener is attached.
    if (!TextUtils.isEmpty(model.redirectProfileURL)) {
      val clickListener = SiteClickListener(model, 2)
      nickButton.setOnClickListener(clickListener)
    } else if (!TextUtils.isEmpty(model.redirectSiteURL)) {
      val clickListener = SiteClickListener(model, 3)
      nickButton.setOnClickListener(clickListener)
    }
    model.accessSettings?.let {
      val accessButton = accessButton
      accessButton.contentDescription = AppUtils.getFormattedString(R.string.brief_info_access_label, it.currentGroup!!.caption)
      try {
        accessButton.setIcon(it.currentGroup!!.getIconDrawable())
      } catch (e: IOException) {
        e.printStackTrace()
      }
      accessButton.setOnClickListener(ClickDispatcher(it, accessButton, 21))
    }
  }

  init {
    LayoutInflater.from(context).inflate(R.layout.biography_site_view_compact, this, true)
    siteButton = (findViewById<View>(R.id.site_button) as ButtonView).apply {
      titleText!!.setTypeface(null, Typeface.BOLD)
      applyTextColor(R.color.main_link_icon)
    }
    nickButton = (findViewById<View>(R.id.site_nick_button) as ButtonView).apply {
      applyIconTint(R.color.main_link_icon, false)
    }
    accessButton = findViewById<View>(R.id.access_button) as ButtonView
  }
}
