/*
 * A TextWatcher whose behaviour is fixed by the type given at construction, and ref must be the
 * matching view or the casts throw ClassCastException. Type 0 keeps an EditTextWithClearFocus
 * symbol counter up to date. Type 1 does its work after each change on a TextInputLayout. Any
 * other type updates a SearchView and restarts contact loading in its ContactsFragment. Nothing
 * happens before a change for any type.
 */
package app.chat.format

import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import widgetparts.SearchViewParts as SearchView
import app.chat.async.BaseSyncController
import app.chat.async.ContactListLoader
import app.chat.async.ListQueryRequest
import widgetparts.TextInputParts as TextInputLayout
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.contacts.fragments.ContactsFragment
import com.alladex.app.cyrinex.views.EditTextWithClearFocus

class SwitchableTextWatcher(
  private val ref: View,
  private val type: Int
) : TextWatcher {

  override fun beforeTextChanged(
    s: CharSequence,
    start: Int,
    count: Int,
    after: Int
  ) {
    onEmptyBeforeText(start, count, after, s)
  }

  override fun afterTextChanged(editable: Editable) {
    onEmptyAfterText(editable)
  }

  override fun onTextChanged(
    text: CharSequence,
    start: Int,
    before: Int,
    count: Int
  ) {
    when (type) {
      0 -> {
        val focus = ref as EditTextWithClearFocus
        val nonWhitespaceCount = text.length
        // Over the limit, the counter shows "length/max" with only the length digits coloured. For
        // example, 205 characters against a limit of 200 gives "205/200" with "205", the first
        // three characters, in the destructive colour.
        if (nonWhitespaceCount > focus.getMaxSymbols()) {
          // If get() yields null, the counter is not updated.
          val counter = focus.getSymbolCounter().get() as TextView?
          if (counter != null) {
            val counterText =
              SpannableString("${text.length}/${focus.getMaxSymbols()}")
            counterText.setSpan(
              ForegroundColorSpan(SpacesChatsApp.resHelper.getColor(R.color.destructive)),
              0,
              text.length.toString().length,
              33
            )
            counter.text = counterText
          }
        } else {
          val counter = focus.getSymbolCounter().get() as TextView?
          if (counter != null) {
            counter.text = text.length.toString() + "/" + focus.getMaxSymbols()
          }
        }
      }

      // The during-change step does nothing for type 1, so only afterTextChanged acts.
      1 -> onEmptyChangedB(start, count, before, text)
      else -> {
        val view = ref as SearchView
        view.r0 = view.G.text
        view.x(!TextUtils.isEmpty(view.r0))
        val showVoice = view.p0 && !view.i0 && TextUtils.isEmpty(view.r0)
        if (showVoice) {
          view.L.visibility = View.GONE
        }
        view.N.visibility = if (showVoice) View.VISIBLE else View.GONE
        view.t()
        view.w()
        // A reload happens only when e0 is set and the text differs from what the previous call
        // stored at its end.
        if (view.e0 != null && !TextUtils.equals(text, view.q0)) {
          val newText = text.toString()
          val fragment = view.e0 as ContactsFragment
          // A change that leaves both the old query and the new text empty starts no load.
          if (!TextUtils.isEmpty(fragment.searchQuery) || !TextUtils.isEmpty(newText)) {
            fragment.searchQuery = newText
            val previousLoader = fragment.contactListLoader
            // The old loader is cancelled and released first, so the fragment holds only the
            // newest one.
            if (previousLoader != null) {
              previousLoader.cancel(true)
              previousLoader.release()
            }
            // Throws if the fragment has no pagerAdapter.
            val loader = ContactListLoader(
              fragment.pagerAdapter!!,
              ListQueryRequest(fragment.requestType, fragment.searchQuery)
            )
            BaseSyncController.start(loader)
            fragment.contactListLoader = loader
          }
        }
        view.q0 = text.toString()
      }
    }
  }

  private fun onEmptyAfterText(editable: Editable) {
    // Only type 1 does work here, and two of its calls depend on the layout's flags.
    if(type == 1) {
      val layout = ref as TextInputLayout
      layout.u(!layout.Q0, false)
      if (layout.B) {
        layout.n(editable)
      }
      if (layout.J_3) {
        layout.v(editable)
      }
    }
  }

  private fun onEmptyBeforeText(start: Int, count: Int, after: Int, s: CharSequence) {}

  private fun onEmptyChangedA(
    start: Int,
    count: Int,
    after: Int,
    text: CharSequence
  ) {
  }

  private fun onEmptyChangedB(
    start: Int,
    count: Int,
    after: Int,
    text: CharSequence
  ) {
  }
}
