/*
 * Runs one of two jobs on the thread it is posted to, chosen by kind, with every constructor
 * argument typed Any? and cast per job. Kind 0 rebuilds a RestoreFragment's list of clickable name
 * rows, sets its message text from the request type, and fills the blocked-users panel from the
 * response JSON. Any other kind starts an ItemRequests.load with the given URL and callbacks.
 * Callers must pass argument types that match the kind, or the casts in run throw
 * ClassCastException.
 */
package app.chats.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.attach.AppUtils
import app.chat.async.BaseApiTask
import app.chats.async.ReceiverClickListener
import app.requests.ItemRequests
import com.alladex.app.cyrinex.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

class ResponseTask(@JvmField val context: Any?, @JvmField val id: Int, @JvmField val data: Serializable?,
                   @JvmField val payload: Any?, @JvmField val extra: Any?, @JvmField val kind: Int) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            0 -> {
                // Kind 0 expects context to be a RestoreFragment, data a list of names, payload
                // the response JSONObject and extra the JSONArray that each row's click listener
                // receives.
                val frag = context as RestoreFragment
                val list = data as List<*>
                val jObj = payload as JSONObject
                frag.showStep(RestoreFragment.stepFromIndex(RestoreFragment.currentStep), false)
                AppUtils.hideKeyboard(frag.view)
                // Clearing first stops rows from an earlier response from piling up under the new
                // ones.
                frag.namesPanel!!.removeAllViews()
                val inflater = frag.requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // id is the row count here, so with id 3 rows 0 to 2 are built; the list must hold
                // at least id entries, or list[i] throws IndexOutOfBoundsException.
                for (i in 0 until id) {
                    val factory = inflater.inflate(R.layout.list_item_valt, null) as TextView
                    factory.text = list[i] as CharSequence?
                    factory.setOnClickListener(ReceiverClickListener(id, extra as JSONArray, frag, 1))
                    frag.namesPanel!!.addView(factory)
                }
                val type = frag.requestParams!!.getString("type")
                // A type other than email or phone, including a missing one, leaves the message
                // text as it was.
                if ("email" == type) {
                    frag.messageView!!.text = frag.getString(2132018080)
                } else if ("phone" == type) {
                    frag.messageView!!.text = frag.getString(2132018081)
                }
                // A missing key and an empty array both end with emptyView and blockedPanel
                // hidden.
                if (jObj.has("blocked_users_list")) {
                    try {
                        val jArray = jObj.getJSONArray("blocked_users_list")
                        val jSize = jArray.length()
                        if (jSize > 0) {
                            frag.emptyView!!.visibility = View.VISIBLE
                            val referUs = ArrayList<String>()
                            val jSize2 = jArray.length()
                            for (k in 0 until jSize2) {
                                // A member without a name throws JSONException before the old
                                // blocked rows are cleared, so those rows stay on screen while
                                // emptyView has already been made visible.
                                val jChild = jArray[k] as JSONObject
                                val jName = jChild.getString("name")
                                referUs.add(jName)
                            }
                            frag.blockedPanel!!.removeAllViews()
                            // Blocked rows get no click listener, unlike the name rows above.
                            for (k in 0 until jSize) {
                                val factory = inflater.inflate(R.layout.list_item_valt, null) as TextView
                                factory.text = referUs[k]
                                frag.blockedPanel!!.addView(factory)
                            }
                            frag.blockedPanel!!.visibility = View.VISIBLE
                        } else {
                            frag.emptyView!!.visibility = View.GONE
                            frag.blockedPanel!!.visibility = View.GONE
                        }
                    } catch (je: JSONException) {
                    }
                } else {
                    frag.emptyView!!.visibility = View.GONE
                    frag.blockedPanel!!.visibility = View.GONE
                }
            }
            else -> {
                // Any kind but 0 expects context to be a Context, data a URL string, payload the
                // success callback and extra an optional error callback; id is passed on as the
                // first argument of ItemRequests.load.
                val appContext = context as Context
                val url = data as String
                val onSuccess = payload as Function1<JSONObject, Unit>
                val onError = extra as Function1<Throwable?, Unit>?
                val flags = BaseApiTask.DEFAULT_FLAGS
                ItemRequests.load(id, onSuccess, onError, appContext, url)
            }
        }
    }
}
