/*
 * Binds one biography entry to an inflated row: a title with a tinted right arrow, an optional
 * access-level button, a stack of HTML property lines and an edit marker. The constructor inflates
 * the layout and caches the child views once. setModel can then be called again and again to
 * rebind the same row, and it replaces the property lines on each call.
 */
package app.biography

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import app.chat.handlers.ClickDispatcher
import app.ui.views.ViewClickListener
import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.user.welsarix.biography.BiographyItemModel
import com.alladex.app.cyrinex.views.base.ButtonView
import java.io.IOException

class BiographyItemView(context: Context): LinearLayout(context) {
  private val titleView: TextView

  private val accessButton: ButtonView
  private val propertiesContainer: LinearLayout
  private val editIndicator: LinearLayout

  init {
    LayoutInflater.from(context).inflate(R.layout.biography_item_view, this, true)
    titleView = findViewById<TextView>(R.id.item_title).apply {
      // mutate() gives this view its own drawable state, so the color filter below does not tint
      // other uses of the same arrow resource.
      val icon = AppUtils.getDrawable(R.drawable.main_user_welsarix_arrow_right).mutate()
      icon.setBounds(0, 0, app.attach.AppUtils.dpToPxInt(16), app.attach.AppUtils.dpToPxInt(16))
      icon.colorFilter = PorterDuffColorFilter(AppUtils.getColor(R.color.main_primary), PorterDuff.Mode.SRC_IN)

      // setCompoundDrawables draws with the bounds already set, so the 16dp square above sets the
      // arrow's size; with empty bounds it would draw nothing.
      setCompoundDrawables(null, null, icon, null)
      compoundDrawablePadding = app.attach.AppUtils.dpToPxInt(4)
    }

    accessButton = findViewById(R.id.access_button)
    propertiesContainer = findViewById(R.id.activity_properties_container)
    editIndicator = findViewById(R.id.field_edit_indicator)
    findViewById<ButtonView>(R.id.set_primary_button).apply {
      applyIconTint(R.color.main_link_icon, false)
    }
    findViewById<ButtonView>(R.id.remove_item_button).apply {
      applyIconTint(R.color.main_link_icon, false)
    }
  }

  fun setModel(model: BiographyItemModel.Item) {
    val title = model.title
    titleView.text = title
    titleView.setOnClickListener(ViewClickListener(8, model))

    // Runs only when access settings exist. A null currentGroup throws here, and an IOException
    // while loading its icon is only logged, which leaves the button's earlier icon in place.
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

    // Cleared first so that rebinding a reused row does not leave old property lines under the new
    // ones.
    propertiesContainer.removeAllViews()
    model.activityProperties.forEach {
      TextView(context).apply {
        // A null property becomes empty text; flag 0 parses the HTML in legacy mode.
        text = HtmlCompat.fromHtml(it.orEmpty(), 0)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimension2(R.dimen.spcs_p_4))
        propertiesContainer.addView(this)
      }
    }

    val editMode = model.editMode
    editIndicator.visibility = (if (editMode) View.VISIBLE else View.GONE)
  }
}
