/*
 * Turns a JSON response into the five values passed to callback, with kind choosing how the
 * response is read. Kind 0 reads room lists and two links, kind 1 reads a link and its blocking
 * flags, and any other kind builds the text for a contact action. The no-argument constructor
 * wires UrlOpener.instance to kind 1. Required fields are read with getJSONArray or getString,
 * which throw JSONException when absent, while flags read with optInt count as false when missing
 * or zero.
 */
package app.chat.async

import app.chat.async.ChatApi as RoomParser

import android.text.Html
import android.text.TextUtils
import app.attach.AppUtils
import app.chat.ui.UrlOpener
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import org.json.JSONException
import org.json.JSONObject

class MultiResponseHandler(
        val callback: (
                p0: Any?,
                p1: Any?,
                p2: Any?,
                p3: Any?,
                p4: Any?
        ) -> Unit,
        val kind: Int
) : Function2<Int, JSONObject, Unit> {

    constructor() : this(UrlOpener.instance as (Any?, Any?, Any?, Any?, Any?) -> Unit, 1)

    override fun invoke(p1: Int, response: JSONObject) {
        when (kind) {
            0 -> {
                val rList = response.getJSONArray("rooms")
                val rooms = RoomParser.parseChatRooms(rList)
                // Rooms count as disabled only when the key is present and above 0; a value of 0
                // or a missing key means commRooms gets parsed.
                val disabled = response.has("commRoomsDisabled")
                        && response.optInt("commRoomsDisabled", 0) > 0
                val rComm = if (! disabled) {
                    // With the flag off, a response without commRooms throws JSONException here.
                    val rcList = response.getJSONArray("commRooms")
                    RoomParser.parseChatRooms(rcList)
                } else {
                    ArrayList()
                }
                val moderatorsUrl = response.optString("moderatorsUrl", "")
                val headsUrl = response.optString("headsUrl", "")
                callback(rooms, rComm, disabled, moderatorsUrl, headsUrl)
            }

            1 -> {
                val url = response.getString("url")
                val urlToShow = response.getString("urlForShow")
                // Each flag is true only for a value above 0, so a missing key or a 0 passes
                // false.
                val redirectSuggested = response.optInt("redirect", 0) > 0
                val tempBlock = response.optInt("tempBlock", 0) > 0
                val deny = response.optInt("deny", 0) > 0
                callback(url, urlToShow, redirectSuggested, tempBlock, deny)
            }

            else -> {
                // Progress is hidden before any field is read, so it goes away even if type is
                // missing and getString throws.
                AppUtils.hideProgress()
                val type = response.getString("type")
                var message: CharSequence = ""

                if (type == "email") {
                    message = SpacesChatsApp.getResString(R.string.profile_contact_actions_email)
                } else if (type == "phone") {
                    if (response.has("call_details")) {
                        // A missing detail field lands in the empty catch, which leaves message
                        // unchanged while the callback below still runs.
                        try {
                            val details = response.getJSONObject("call_details")
                            // With a name, the text includes the name and the direction; without
                            // one, the shorter call text is used. Both add the time-to-live line
                            // after the blank line formed by the two newlines.
                            message = if (response.has("name"))
                                TextUtils.concat(
                                        Html.fromHtml(SpacesChatsApp.formatResString(
                                                R.string.profile_contact_actions_direction,
                                                response.getString("name"),
                                                details.getString("phone_tel"),
                                                details.getString("phone")), 0),
                                        "\n",
                                        "\n",
                                        Html.fromHtml(SpacesChatsApp.formatResString(
                                                R.string.profile_contact_actions_call_ttl,
                                                details.getString("ttl_conan")), 0))
                            else
                                TextUtils.concat(
                                        Html.fromHtml(SpacesChatsApp.formatResString(
                                                R.string.profile_contact_actions_call,
                                                details.getString("phone_tel"),
                                                details.getString("phone")), 0),
                                        "\n",
                                        "\n",
                                        Html.fromHtml(SpacesChatsApp.formatResString(
                                                R.string.profile_contact_actions_call_ttl,
                                                details.getString("ttl_conan")), 0))
                        } catch (_: JSONException) {
                        }
                    } else {
                        // Phone contacts without call_details get the ban text; types other than
                        // email and phone keep message unchanged.
                        message = SpacesChatsApp.getResString(R.string.profile_contact_actions_call_ban)
                    }
                }

                val name = response.optString("name")
                val value = response.optString("contact")
                // The callback receives only whether call details were present, not the details
                // themselves.
                val callDetails = response.has("call_details")
                callback(type, name, value, message, callDetails)
            }
        }
    }
}
