/*
 * Click handler with two modes picked by state. In state 0 the adapter is a SearchContactsAdapter
 * in a NewMessageFragment and action is compared with the number of chosen chips: when action is
 * nonzero and there are fewer chips, the receivers-limit message is shown; otherwise a new
 * ContactModel built from the chip keys is handed to the fragment. In any other state the adapter
 * is a JSONArray, action is how many entries to scan, and a DispatchRunnable with code 9 is posted
 * for each entry whose name equals the clicked TextView's text.
 */
package app.chats.async

import android.util.Log
import android.view.View
import android.widget.TextView
import app.chat.ui.PullToRefreshFragment
import app.chats.settings.RestoreFragment
import app.core.DispatchRunnable
import app.glue.MediaViewerActivity
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.ui.contacts.fragments.NewMessageFragment
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * adapter and fragment are typed loosely and cast in onClick; a pair that does not match state
 * throws ClassCastException.
 */
class ReceiverClickListener(
    private val action: Int,
    private val adapter: Any,
    private val fragment: PullToRefreshFragment,
    private val state: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (state) {
            0 -> {
                val adapter = adapter as SearchContactsAdapter
                val fragment = fragment as NewMessageFragment
                val chips = adapter.chips
                if (action != 0 && chips.size < action) {
                    // An embedded fragment shows a toast; otherwise the message goes to the host
                    // activity, and nothing is shown if that activity is not a
                    // MediaViewerActivity.
                    if (fragment.embedded) {
                        val resHelper = SpacesChatsApp.getResHelper()
                        val toastMessage = resHelper.getString2(R.string.chat_info_receivers_limit)
                        SpacesChatsApp.getInstance()!!.showToast(0, toastMessage)
                    } else {
                        val context = fragment.activity

                        val activity = context as? MediaViewerActivity

                        if (activity != null) {
                            val resHelper = SpacesChatsApp.getResHelper()
                            val message = resHelper.getString2(R.string.chat_info_receivers_limit)

                            activity.showMessageWithLink(-1, message, "")
                        }
                    }
                    return
                } else {
                    // Any exception while building or selecting the contact is swallowed, so the
                    // click then has no visible effect.
                    try {
                        val contactModel = ContactModel().setNew(true)
                        contactModel.setReceivers(chips.keys)
                        fragment.selectContact(contactModel)
                        return
                    } catch (unused: Exception) {
                        return
                    }
                }
            }

            else -> {
                val array = adapter as JSONArray
                val fragment = fragment as RestoreFragment
                val textView = v as TextView
                val inString = textView.text.toString()

                var counter = 0

                // Dispatches every entry whose name matches the clicked text; stops at the first malformed entry
                while (counter < action) {
                    try {
                        // JSONArray.get throws JSONException past the end of the array, and
                        // getString throws it for a missing field; either one leaves the loop
                        // through the catch.
                        val jsonObject = array[counter] as JSONObject

                        if (jsonObject.getString("name") == inString) {

                            // optString gives "" when there is no password, so the path falls back
                            // to "/tm/" plus the tm field, e.g. tm "42" gives "/tm/42"; a missing
                            // tm throws and ends the loop.
                            var path = jsonObject.optString("password")
                            if (path == "")
                                path = "/tm/" + jsonObject.getString("tm")

                            SpacesChatsApp.getResHelper()
                                .postToMainThread(
                                    DispatchRunnable(
                                        jsonObject.getString("name"),
                                        path,
                                        fragment,
                                        9
                                    )
                                )
                        }
                        // Skipped when the entry throws, so without the break below the loop would
                        // retry the same entry forever.
                        counter++

                    } catch (unused2: JSONException) {
                        Log.e("ERROR", "Something very strange")
                        break
                    }
                }
                return
            }
        }
    }
}
