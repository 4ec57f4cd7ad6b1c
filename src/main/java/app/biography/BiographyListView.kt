/*
 * Shows a list of biography entries plus an optional add-link button. setModel empties the
 * container, then adds the view each item builds for itself through display(context). Calling it
 * again therefore replaces the rows instead of adding to them.
 */
package app.biography

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.user.welsarix.biography.BiographyListModel
import com.alladex.app.cyrinex.views.base.ButtonView

class BiographyListView(context: Context):  LinearLayout(context) {
  private val itemsContainer: LinearLayout
  private val addLinkButton: ButtonView

  init {
    LayoutInflater.from(context).inflate(R.layout.biography_list_view, this, true)
    itemsContainer = findViewById(R.id.items_container)
    addLinkButton = findViewById<ButtonView>(R.id.add_item_link).apply {
      applyIconTint(R.color.main_link, false)
    }
  }

  fun setModel(model: BiographyListModel) {
    itemsContainer.removeAllViews()
    model.items.forEach {
      itemsContainer.addView(it.display(context))
    }

    val addLinkButton = addLinkButton
    // When addLink is present, the button shows its text. When it is null, the button is set to
    // GONE so it takes up no space.
    if (model.addLink != null) {
      addLinkButton.setText(model.addLink!!.getText())
      // the click is consumed without any action
      addLinkButton.setOnClickListener { }
      addLinkButton.visibility = View.VISIBLE
    }
    else {
      addLinkButton.visibility = View.GONE
    }
  }

  companion object {
    // A click on the list's frame does nothing; only its buttons act.
    @JvmStatic
    fun noOpClick(view: View) {
    }
  }
}
