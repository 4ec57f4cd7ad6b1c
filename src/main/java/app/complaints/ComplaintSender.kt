package app.complaints

import android.widget.Toast
import app.upload.RequestParams
import com.alladex.app.cyrinex.SpacesChatsApp

/**
 * Sends a complaint about an object (a user page, a picture, a video) to the site: the object's
 * type and id, the chosen reasons, the comment and the list the object was opened from, as the
 * report dialog's send button does (`api/complaints add`). The server's message is shown as a
 * toast; onSent runs after a successful send.
 */
object ComplaintSender {
    // The comment typed in the report dialog, while its send button has the complaint sent.
    @JvmField var comment: String? = null

    @JvmStatic
    fun send(type: Int, objectId: Int, reasons: ArrayList<String>, listParams: RequestParams?, onSent: (() -> Unit)?) {
        val params = listParams ?: RequestParams()
        params.add("CK", SpacesChatsApp.instance!!.sessionKey())
        params.add("Ot", type)
        params.add("Oid", objectId)
        for (reason in reasons) {
            params.add("Reason", reason)
        }
        comment?.let { params.add("comment", it) }
        val request = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/complaints"), "add", params)
        request.successCallback = { _, json ->
            SpacesChatsApp.instance!!.showToast(Toast.LENGTH_SHORT, json.optString("message", ""))
            onSent?.invoke()
        }
        request.errorCallback = { _, json -> SpacesChatsApp.instance!!.showToast(Toast.LENGTH_SHORT, com.bumptech.glide.e_2.w(json)) }
        request.execute()
    }

    // The same send under the name the file page's and attachment's report menus call it by: the
    // reasons come as the report dialog's list, and what onSent returns is not read.
    @JvmStatic
    fun report(type: Int, objectId: Int, reasons: ArrayList<*>, listParams: RequestParams?, onSent: (() -> Any?)?) =
        send(type, objectId, ArrayList(reasons.map { it.toString() }), listParams, onSent?.let { action -> { action(); Unit } })
}
