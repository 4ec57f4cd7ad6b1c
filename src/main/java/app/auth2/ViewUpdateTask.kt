/*
 * Puts text into a PageFragment's views by mode: 0 sets the input error, 1 shows the message view
 * with the text, and any other mode hides the keyboard, fills the status view and calls
 * setState(3, false).
 */
package app.auth2

import android.view.View
import android.widget.TextView
import app.attach.AppUtils

class ViewUpdateTask(
  private val fragment: PageFragment,
  private val text: String,
  private val mode: Int,
) : Runnable {

  override fun run() {
    when (mode) {
      0 -> {
        fragment.inputField?.error = text
      }
      1 -> {
        fragment.messageView?.visibility = View.VISIBLE
        fragment.messageView?.text = text
      }
      else -> {
        fragment.inputField?.let { AppUtils.hideKeyboard(it) }
        // Unlike the other branches, this one requires statusView to be non-null.
        fragment.statusView!!.setText(AppUtils.toCharSequence(text))
        fragment.setState(3, false)
      }
    }
  }
}
