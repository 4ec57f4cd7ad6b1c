package app.requests

import android.content.Context
import app.attach.AppUtils
import app.chat.async.FilePageResponseHandler
import app.chat.async.WidgetResponseCallback
import app.upload.RequestParams
import com.bumptech.glide.e_2
import functions.NoArgAction
import org.json.JSONObject
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import com.alladex.app.cyrinex.models.files.FilePageModel

/**
 * Loads one item's page (a file page) from its address: the answer becomes a FilePageModel for
 * onPageLoaded, or, when the server asks for the adult check first, the confirmation dialog that
 * loads the page again once confirmed.
 */
object ItemRequests {

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun load(id: Int, onPageLoaded: Function1<*, *>, onAdultCheckConfirmed: Function1<*, *>?, context: Context, url: String) {
        val request = ApiRequest()
        // A GET of the page's own address.
        request.endpoint = url
        request.requestType = 0
        request.userAgent = SpacesChatsApp.instance?.userAgent
        request.successCallback = FilePageResponseHandler(
            id, onAdultCheckConfirmed as ((String) -> Unit)?, onPageLoaded as (FilePageModel) -> Unit, context, url
        )
        request.execute()
    }

    /**
     * Loads one page of a media slider's list. The slider's api_params name the list's request the
     * way a playlist's options do: "prefix" and "method" pick api/<prefix>/<method>, the other
     * parts go along as form fields, with O and L for the page. The answer's "widgets" are
     * attachment widgets; onLoaded gets them as models with the page's offset and the list's
     * total "count".
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun loadItems(params: RequestParams?, offset: Int, limit: Int, onLoaded: Function3<*, *, *, *>) {
        send(params, offset, limit) { _, json ->
            val widgets = json.optJSONArray("widgets")
            val items = ArrayList<Any>()
            for (i in 0 until (widgets?.length() ?: 0)) {
                AppUtils.parseAttachmentJson(widgets!!.getJSONObject(i), true)?.let { items.add(it) }
            }
            (onLoaded as (Any?, Any?, Any?) -> Unit)(items, offset, json.optInt("count", items.size))
        }
    }

    // The file page's name for the same page load.
    @JvmStatic
    fun loadPage(params: RequestParams?, offset: Int, limit: Int, onLoaded: Function3<*, *, *, *>) =
        loadItems(params, offset, limit, onLoaded)

    /** The same page load for a picture preview: WidgetResponseCallback mode 1 reads the pictures. */
    @JvmStatic
    fun loadPictures(params: RequestParams?, offset: Int, limit: Int, onLoaded: Function3<*, *, *, *>) =
        send(params, offset, limit, WidgetResponseCallback(offset, onLoaded, 1))

    private fun send(params: RequestParams?, offset: Int, limit: Int, onAnswer: (Int, JSONObject) -> Any?) {
        if (params == null) return
        val body = RequestParams()
        var prefix = "files"
        var method: String? = null
        for (part in params.parts) {
            when (part.key) {
                "Android" -> {}
                "prefix" -> prefix = part.value.toString()
                "method" -> method = part.value.toString()
                else -> body.add(part.key, part.file ?: part.uri ?: part.value!!)
            }
        }
        // Like a playlist's, a list with no "method" has no request to send.
        if (method == null) return
        body.add("O", offset)
        body.add("L", limit)
        val request = e_2.L(e_2.t("api/" + prefix), method, body)
        request.successCallback = onAnswer
        request.execute()
    }

    /**
     * Puts a file behind its password (hides it from the public): api/files setPassword with the
     * file's id and type; onDone runs on the main thread once the server agreed.
     */
    @JvmStatic
    fun setPassword(type: Int, id: Int, onDone: NoArgAction) = sendVisibility("setPassword", type, id, onDone)

    /** Shows a hidden file again: api/files removePassword, then onDone on the main thread. */
    @JvmStatic
    fun removePassword(type: Int, id: Int, onDone: NoArgAction) = sendVisibility("removePassword", type, id, onDone)

    private fun sendVisibility(action: String, type: Int, id: Int, onDone: NoArgAction) {
        val params = RequestParams()
        params.add("CK", SpacesChatsApp.instance!!.sessionKey)
        params.add("File_id", id)
        params.add("Type", type)
        val request = e_2.L(e_2.t("api/files"), action, params)
        request.successCallback = { _, _ -> SpacesChatsApp.runOnUiThread { onDone() } }
        request.execute()
    }
}
