package app.handlers

import android.content.Context
import app.attach.ListenerRegistry
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.navigation.Navigation
import app.attach.AppUtils
import app.attach.UrlOrInstallPingTask
import app.chat.async.ChatRoomResponseHandler
import app.responses.ResponseHandler
import app.upload.RequestParams
import app.utils.ChatHelpers
import com.bumptech.glide.e_2
import logging.Logger2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.BrowserActivity
import com.alladex.app.cyrinex.ui.MainActivity
import org.json.JSONObject

/**
 * Where a link or a web page's command leads: the site's own pages (trusted or known hosts) open in
 * the in-app browser, other links in the device's browser, and the web page's "go" command opens the
 * app's main screen on what it names.
 */
object DeepLinkRouter {

    /**
     * Opens url from a tapped view (or from anywhere, when view is null, with the app's context).
     * A page that the screen's navigation graph names by a deep link opens in the app; other site
     * pages open in BrowserActivity; any other address goes to UrlOrInstallPingTask, which hands it
     * to the system. The site's remark addresses are the app's own requests (see [openRemark]).
     */
    @JvmStatic
    fun openUrlFromView(view: View?, url: String) {
        val context: Context = view?.context ?: SpacesChatsApp.instance ?: return
        val uri = Uri.parse(url)
        // A site page that the tapped screen's own navigation has a deep link for opens there.
        val navigation = view?.let { runCatching { Navigation.findNavController(it) }.getOrNull() }
        if (navigation != null && navigation.graph.hasDeepLink(uri)) {
            navigation.navigate(uri)
            return
        }
        if (openRemark(uri)) {
            return
        }
        if (AppUtils.isTrustedUri(uri) || AppUtils.isKnownHost(uri)) {
            val intent = Intent(context, BrowserActivity::class.java).putExtra("url", url)
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } else {
            UrlOrInstallPingTask(url, context).run()
        }
    }

    /**
     * The site's remark addresses (`/remarks/?Remark=<id>`, and a remark's own links
     * `/remarks/changeTime/?user=<name>&Remark=<id>&Time=<time>` and `/remarks/delete/?Remark=<id>`):
     * a remark's page opens it on RemarkDetailFragment (api/remarks getRemark, read by
     * ResponseHandler 25), an edit-time link changes its time (ChatHelpers.changeRemarkTime, event 63)
     * and the delete link deletes it (api/remarks delete, event 62). Returns whether uri was one.
     */
    private fun openRemark(uri: Uri): Boolean {
        val remarkId = uri.getQueryParameter("Remark")?.toIntOrNull()
        if (remarkId == null || !AppUtils.isAppUri(uri) || uri.pathSegments.firstOrNull() != "remarks") {
            return false
        }
        val action = uri.pathSegments.getOrNull(1)
        if (action == "changeTime") {
            ChatHelpers.changeRemarkTime(uri.getQueryParameter("user") ?: "", remarkId, uri.getQueryParameter("Time")?.toIntOrNull() ?: 0)
            return true
        }
        val params = RequestParams()
        params.add("Remark", remarkId)
        Logger2.addSessionKey(SpacesChatsApp.instance, params, "CK")
        val request = e_2.L(e_2.t("api/remarks"), if (action == "delete") "delete" else "getRemark", params)
        request.successCallback = if (action == "delete") ChatRoomResponseHandler(remarkId, 1) else ResponseHandler(25)
        request.execute()
        return true
    }

    /** The same, for a link that may be missing: nothing opens without one. */
    @JvmStatic
    fun openLink(view: View?, url: String?) {
        if (!url.isNullOrEmpty()) openUrlFromView(view, url)
    }

    /**
     * A web page's "go" command: data names the screen by the main screen's own extras ("room_id"
     * and "name", "welsarix", "journal", ...), which MainActivity reads at start. origin is the
     * page that asked. The host (an activity, or any context) starts a new MainActivity on top of
     * the task with them (a main screen already open takes an intent in onNewIntent, which opens
     * no screen), and a host with screens under it closes: Back from the new main screen returns
     * to the screen the page was opened from. Returns whether a screen was opened.
     */
    @JvmStatic
    fun handleDeepLink(host: Any?, data: JSONObject, origin: String?, newTask: Boolean): Boolean {
        val context = host as? Context ?: SpacesChatsApp.instance ?: return false
        if (data.length() == 0) {
            return false
        }
        val intent = Intent(context, MainActivity::class.java)
        if (newTask || context !is android.app.Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        val keys = data.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            when (val value = data.get(key)) {
                is Boolean -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                else -> intent.putExtra(key, value.toString())
            }
        }
        context.startActivity(intent)
        if (context is android.app.Activity && !context.isTaskRoot) {
            context.finish()
        }
        return true
    }

    /**
     * Hands a push message on to the app's in-process listeners under its act, the same bus the
     * long poll feeds, so what the app keeps in memory (counters, cached lists) follows the push.
     */
    @JvmStatic
    fun route(act: Int, context: Context, data: JSONObject) {
        ListenerRegistry.dispatch(act, data, context)
    }

    /**
     * The login token of a third-party sign-in service, which the app does not use: there is none,
     * so the code that asks goes on without one.
     */
    @JvmStatic
    fun getCurrentAccessToken(): String? = null
}
