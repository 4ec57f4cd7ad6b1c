/*
 * Turns one server reply into a typed value and hands it to a callback: the integer kind fixed at
 * construction picks one branch of invoke. Depending on the branch, the JSON becomes a model
 * object filled by setAttributes, a plain or HTML-flattened string, a list, a Boolean or an Int.
 * Whatever the callback returns is discarded. Because the class is itself a (Int, JSONObject?) ->
 * Unit, an instance can be passed wherever such a response handler is expected.
 */
package app.responses

import android.text.Html

import app.welsarix.tasks.IgnoreStringCallback
import app.chat.async.ParcelModel
import app.chat.async.TextHolder
import app.chat.ui.RemarkDetailOpener

import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.models.acl.ACLEditorModel
import com.alladex.app.cyrinex.models.chat.ChatAnswerModel
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.models.chat.ChatRoomModel
import com.alladex.app.cyrinex.models.chat.ZagsRecordModel
import com.alladex.app.cyrinex.models.mail.MailSettingsModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.models.remark.RemarkInfoModel
import com.alladex.app.cyrinex.models.user.UserPageModel
import com.alladex.app.cyrinex.models.user.welsarix.WelsarixSectionModel
import com.alladex.app.cyrinex.models.user.welsarix.CommonWelsarixModel

import org.json.JSONObject

/**
 * kind and callback are both fixed for the life of the instance, so one instance always parses the
 * same way and always delivers to the same target.
 */
class ResponseHandler(val kind: Int, val callback: (Any) -> Any?) : (Int, JSONObject?) -> Unit {

    // Secondary constructor that picks the default callback for the given kind
    constructor(kind: Int) : this(kind, (if (kind == 25) RemarkDetailOpener.instance else IgnoreStringCallback) as (Any) -> Any?)

    /**
     * Only the first argument is ignored; the JSON alone drives the result. Kinds 1, 4, 6, 8, 13,
     * 16, 23 and 28 skip the callback when response is null. All other kinds use !!, so a null
     * response throws NullPointerException, and a missing key makes getX throw JSONException
     * before the callback runs.
     */
    override fun invoke(code: Int, response: JSONObject?) {
        when (kind) {
            0 -> {
                val record = ZagsRecordModel()
                record.setAttributes(response!!.getJSONObject("marriage"))
                callback(record)
            }
            1 -> {
                response?.let {
                    // Html.fromHtml in legacy mode parses the text and toString drops the markup,
                    // so "a &amp; <b>b</b>" reaches the callback as "a & b".
                    callback(Html.fromHtml(e_2.w(it), Html.FROM_HTML_MODE_LEGACY).toString())
                }
            }
            2 -> {
                val model = ACLEditorModel()
                model.setAttributes(response!!.getJSONObject("editor"))
                callback(model)
            }
            3 -> {
                callback(response!!.getString("notification_message"))
            }
            4 -> {
                response?.let {
                    callback(Html.fromHtml(e_2.w(it), Html.FROM_HTML_MODE_LEGACY).toString())
                }
            }
            5 -> {
                val welsarixModel = CommonWelsarixModel()
                welsarixModel.setAttributes(response!!)
                callback(welsarixModel)
            }
            6 -> {
                response?.let {
                    callback(Html.fromHtml(e_2.w(it), Html.FROM_HTML_MODE_LEGACY).toString())
                }
            }
            7 -> {
                // Builds one section per array element in array order. An empty "sections" array
                // still calls the callback, with an empty list.
                val sections = ArrayList<WelsarixSectionModel>()
                val arr = response!!.getJSONArray("sections")
                for (i in 0 until arr.length()) {
                    val section = WelsarixSectionModel()
                    section.setAttributes(arr.getJSONObject(i))
                    sections.add(section)
                }
                callback(sections)
            }
            8 -> {
                response?.let {
                    callback(Html.fromHtml(e_2.w(it), Html.FROM_HTML_MODE_LEGACY).toString())
                }
            }
            9 -> {
                val model = UserPageModel()
                model.setAttributes(response!!.getJSONObject("widget"))
                callback(model)
            }
            10 -> {
                val holder = TextHolder()
                holder.text = response!!.getString("default_avatar_2x")
                callback(holder)
            }
            11 -> {
                val holder = TextHolder()
                holder.text = response!!.getString("avatar_2x")
                // Although their values are not kept, these reads make "choose_area_2x" and a
                // numeric "rotate" required keys; without them getString or getInt throws and the
                // callback never runs.
                response.getString("choose_area_2x")
                response.getInt("rotate")
                callback(holder)
            }
            12 -> {
                val answer = ChatAnswerModel()
                answer.setAttributes(response!!)
                callback(answer)
            }
            13 -> {
                response?.let {
                    // Unlike the other null-tolerant string kinds, this one passes the result of
                    // e_2.w unchanged, without HTML flattening.
                    callback(e_2.w(it))
                }
            }
            14 -> {
                val message = ChatMessageModel()
                message.setAttributes(response!!.getJSONObject("message"))
                callback(message)
            }
            15 -> {
                val room = ChatRoomModel()
                room.setAttributes(response!!.getJSONObject("room"))
                callback(room)
            }
            16 -> {
                response?.let {
                    callback(Html.fromHtml(e_2.w(it), Html.FROM_HTML_MODE_LEGACY).toString())
                }
            }
            17 -> {
                callback(response!!.getString("country_code"))
            }
            18 -> {
                val link = response!!.getString("link")
                callback(link)
            }
            19 -> {
                val reasons = response!!.getJSONArray("reasons")
                // Each reason object maps "id" to number and "label" to label, and the list keeps
                // the order of the array.
                val parcelList = ArrayList<ParcelModel>()
                for (i in 0 until reasons.length()) {
                    val reason = reasons.getJSONObject(i)
                    val parcel = ParcelModel()
                    parcel.number = reason.getInt("id")
                    parcel.label = reason.getString("label")
                    parcelList.add(parcel)
                }
                callback(parcelList)
            }
            20 -> {
                val settings = MailSettingsModel()
                // The callback receives the value returned by setAttributes, not the settings
                // object itself; kind 24 does the same.
                callback(settings.setAttributes(response!!))
            }
            21 -> {
                callback(response!!.getString("default_avatar"))
            }
            22 -> {
                callback(response!!.getString("avatar"))
            }
            23 -> {
                response?.let { callback(it) }
            }
            24 -> {
                val messageModel = MessageModel()
                callback(messageModel.setAttributes(response!!.getJSONObject("message")))
            }
            25 -> {
                val model = RemarkInfoModel()
                model.setAttributes(response!!)
                callback(model)
            }
            26 -> {
                // optInt returns 0 when "changed" is absent or not numeric, so {"changed":3} gives
                // true while {} and {"changed":0} give false.
                callback(response!!.optInt("changed", 0) > 0)
            }
            27 -> {
                callback(response!!.getInt("code"))
            }
            28 -> {
                // Same result as kind 27 and the default branch, except that a null response is
                // skipped here instead of throwing.
                response?.let { callback(it.getInt("code")) }
            }
            else -> {
                // Passes the response code to the callback
                callback(response!!.getInt("code"))
            }
        }
    }
}
