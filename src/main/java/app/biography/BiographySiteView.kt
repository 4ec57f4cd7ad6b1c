/*
 * Binds a linked-site entry: a bold button showing the site address, the user's nick on that site
 * and an optional access button. A tap on the address goes through SiteClickListener in mode 0.
 * The favicon arrives later through SiteIconCallback, which is why siteButton is public. The init
 * block runs during construction, so all views are cached before setModel can be called.
 */
package app.biography

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.chat.handlers.ClickDispatcher
import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.user.welsarix.biography.BiographyItemModel
import com.alladex.app.cyrinex.views.base.ButtonView
import java.io.IOException

class BiographySiteView(context: Context) : LinearLayout(context) {
  val siteButton: ButtonView
  private val accessButton: ButtonView
  private val nickView: TextView

  fun setModel(model: BiographyItemModel.Site) {
    siteButton.setText(model.siteURL)
    siteButton.setOnClickListener(SiteClickListener(model, 0))
    // An empty or null favicon address skips the load and leaves the button's icon unchanged.
    if (!TextUtils.isEmpty(model.faviconURL)) {
      AppUtils.loadBitmapWithListener(model.faviconURL, SiteIconCallback(this))
    }
    nickView.text = model.nick
    // Uses the same access-button binding as the other biography rows: it is skipped when settings
    // are null, and a failed icon load is only logged.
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
    LayoutInflater.from(context).inflate(R.layout.biography_site_view, this, true)
    // Makes the title text bold, then applies the primary-color text tint; a null titleText throws
    // here.
    siteButton = (findViewById<View>(R.id.site_link_button) as ButtonView).apply {
      titleText!!.setTypeface(null, Typeface.BOLD)
      resetLayout()
      applyTextTint(R.color.main_primary, false)
    }
    accessButton = findViewById<View>(R.id.access_button) as ButtonView
    nickView = findViewById(R.id.site_nick_button)
    val editIndicator = findViewById<View>(R.id.field_edit_indicator) as LinearLayout
    findViewById<ButtonView>(R.id.set_primary_button).apply {
      applyIconTint(R.color.main_link_icon, false)
    }
    findViewById<ButtonView>(R.id.remove_item_button).apply {
      applyIconTint(R.color.main_link_icon, false)
    }
  }
}
