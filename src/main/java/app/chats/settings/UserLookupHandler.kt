/*
 * Acts on a network response for a RestoreFragment, with mode choosing how statusCode and
 * responseBody are read. Mode 0 reads users_list: with a requested name it dispatches the first
 * case-insensitive match, and without one it dispatches a lone user directly or hands several to
 * ResponseTask kind 0 so they can be listed. Mode 1 shows a message built from the JSON on the
 * hosting MediaViewerActivity. Other modes post an ErrorMessageTask. All screen changes that
 * follow a lookup are posted to the main thread.
 */
package app.chats.settings

import app.attach.AppUtils
import app.chat.callbacks.ErrorMessageTask
import app.core.DispatchRunnable
import app.glue.MediaViewerActivity
import logging.Logger2
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

class UserLookupHandler(@JvmField val frag: RestoreFragment, @JvmField val mode: Int) :
        Lambda<Unit>(2), Function2<Any, Any?, Unit> {
    override fun invoke(statusCode: Any, responseBody: Any?) {
        when (mode) {
            0 -> {
                val node = responseBody as JSONObject
                // Progress is hidden before parsing, so a missing users_list key throws
                // JSONException with the spinner already gone.
                AppUtils.hideProgress()
                val jArray = node.getJSONArray("users_list")
                val requestParams = frag.requestParams
                if (requestParams!!.containsKey("name")) {
                    val requestedName = frag.requestParams!!.getString("name")
                    val total = jArray.length()
                    var total_i = 0
                    while (total_i < total) {
                        val wrapped = jArray[total_i] as JSONObject
                        val name = wrapped.getString("name")
                        // The match ignores case, so a requested "Alice" selects an entry named
                        // "alice"; only the first match is dispatched, and if none matches nothing
                        // is posted.
                        if (name.equals(requestedName, true)) {
                            // optString gives "" for a missing or empty password, and then a value
                            // built by Logger2.concat from "/tm/" and the tm field is sent
                            // instead.
                            val tm = if (wrapped.optString("password") == "") {
                                Logger2.concat("/tm/", wrapped.getString("tm"))
                            } else wrapped.optString("password")
                            SpacesChatsApp.postToMainThread(DispatchRunnable(name!!, tm!!, frag, 9))
                            return
                        }
                        total_i++
                    }
                } else {
                    val nameTotal = jArray.length()
                    val referUs = ArrayList<String>()
                    var nlc_i = 0
                    while (nlc_i < nameTotal) {
                        val jChild = jArray[nlc_i] as JSONObject
                        val jName = jChild.getString("name")
                        referUs.add(jName)
                        nlc_i++
                    }
                    // Exactly one user skips the choice screen; an empty users_list reaches the
                    // else branch and builds a ResponseTask with zero rows.
                    if (referUs.size == 1) {
                        val nameHeading = jArray[0] as JSONObject
                        val cm = if (nameHeading.optString("password") == "") {
                            Logger2.concat("/tm/", nameHeading.getString("tm"))
                        } else {
                            nameHeading.optString("password")
                        }
                        val xm = nameHeading.getString("name")
                        SpacesChatsApp.postToMainThread(DispatchRunnable(xm, cm!!, frag, 9))
                    } else {
                        // nameTotal becomes ResponseTask's row count, referUs its names, the whole
                        // response its source for blocked_users_list, and jArray the array passed
                        // to each row listener.
                        SpacesChatsApp.postToMainThread(ResponseTask(frag, nameTotal,
                                referUs, responseBody, jArray, 0))
                    }
                }
            }
            1 -> {
                // A null body only hides progress, and a fragment with no activity shows nothing.
                val node = responseBody as JSONObject?
                AppUtils.hideProgress()
                if (node != null) {
                    val activity = frag.activity as MediaViewerActivity?
                    if (activity != null) {
                        val message = e_2.w(node)
                        activity.showMessageWithLink(0, message, "")
                    }
                }
            }
            else -> {
                // Other modes expect statusCode to be an Int and responseBody the error text.
                val error = responseBody as String
                SpacesChatsApp.postToMainThread(ErrorMessageTask(statusCode as Int, frag, error, 1))
            }
        }
    }
}
