package app.glue

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.attach.AppUtils
import app.attach.SessionManager
import app.chat.async.WidgetResponseCallback
import app.handlers.DeepLinkRouter
import app.holder.MultiRoleHolder
import app.upload.RequestParams
import app.session.response.SessionChecker
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.user.SessionUserModel
import com.alladex.app.cyrinex.ui.BrowserActivity
import com.alladex.app.cyrinex.ui.MainActivity
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles prompt() messages from app pages and drives the activity's progress bar.
 */
class BrowserChromeClient(activity: BrowserActivity) : WebChromeClient() {

    /**
     * Held weakly so this client does not keep the activity alive after it is destroyed.
     */
    val activityRef = WeakReference(activity)

    /**
     * One-shot flag: the next "go" prompt restarts MainActivity on a cleared task instead of
     * routing the deep link, then resets.
     */
    var launchMainOnGo = false

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Log.e("JS CONSOLE", "SOURCE " + consoleMessage.sourceId() + "; LINE " + consoleMessage.lineNumber() + "; MESSAGE " + consoleMessage.message())
        return super.onConsoleMessage(consoleMessage)
    }

    /**
     * prompt() acts as a command channel: message names the command and defaultValue carries its
     * JSON payload. Non-app URIs and unknown commands are only answered with an empty string.
     * Returning true suppresses the native prompt dialog.
     */
    override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String, result: JsPromptResult): Boolean {
        val uri = Uri.parse(url)
        if (AppUtils.isAppUri(uri)) {
            when (message) {
                "go" -> {
                    try {
                        val data = JSONObject(defaultValue)
                        val isHandled = if (launchMainOnGo) {
                            activityRef.get()!!.startActivity(Intent(activityRef.get()!!, MainActivity::class.java).setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                            // A restart counts as not handled, so the page gets an empty answer.
                            false
                        } else {
                            DeepLinkRouter.handleDeepLink(activityRef.get()!!, data, url, launchMainOnGo)
                        }
                        launchMainOnGo = false
                        // The page receives "1" only when the deep link router reports the link
                        // handled.
                        result.confirm(if (isHandled) "1" else "")
                    } catch (e: JSONException) {
                        Log.e("ERROR", e.toString())
                    }
                }
                "init" -> {
                    try {
                        val moduleData = JSONObject(defaultValue)
                        // A missing nid reads as 0.
                        val nid = moduleData.optInt("nid", 0)
                        val accountHelper = SessionManager.getAccountHelper()

                        if (nid != accountHelper.getNid()) {
                            if (nid != 0) {
                                val params = RequestParams()
                                // Created on first use and shared through the static instance.
                                if (MultiRoleHolder.instance == null) {
                                    MultiRoleHolder.instance = MultiRoleHolder(6)
                                }
                                val sessionHolder = MultiRoleHolder.instance!!

                                var sessionId = sessionHolder.readSessionId()
                                if (sessionId != null) {
                                    params.add("sid", sessionId)
                                }

                                val req = e_2.L(e_2.t("api/session"), "check", params)
                                req.successCallback = WidgetResponseCallback(nid, this, 4)
                                req.errorCallback = ApiResponseCallback.HANDLE_ERROR
                                req.execute()

                                // Runs right after execute, without waiting for the check
                                // response.
                                activityRef.get()!!.onSessionMismatch()
                            } else {
                                val params = RequestParams()
                                if (MultiRoleHolder.instance == null) {
                                    MultiRoleHolder.instance = MultiRoleHolder(6)
                                }
                                val sessionHolder = MultiRoleHolder.instance!!

                                var sessionId = sessionHolder.readSessionId()
                                if (sessionId != null) {
                                    params.add("sid", sessionId)
                                } else {
                                    // This branch always sends sid, empty when none is stored,
                                    // unlike the branch above.
                                    params.add("sid", "")
                                }

                                val req = e_2.L(e_2.t("api/session"), "check", params)
                                req.successCallback = ApiResponseCallback.NOOP_C
                                req.errorCallback = ApiResponseCallback.CHECK_DEFAULT
                                req.execute()
                            }
                        } else if (nid != 0) {
                            // The page's nid matches the stored non-zero one, so only the local
                            // session user is checked and no request is sent.
                            SessionChecker.checkSession(SpacesChatsApp.instance!!.getSessionUser())
                        }

                        // Sent after every successfully parsed init, whatever the nid outcome. A
                        // JSONException skips it, so the page gets no params.
                        val tagObj = JSONObject()
                        tagObj.put("hideHeader", 1)
                        tagObj.put("nativeMusicPlayer", 1)

                        val js = """SpacesChatsApp.onParams($tagObj);void(0);"""
                        activityRef.get()!!.webView?.evaluateJavascript(js, null)
                    } catch (e: JSONException) {
                        Log.e("JSON", e.toString())
                    }
                }
                "log" -> {
                    Log.e("ERROR", defaultValue)
                }
            }
        }
        result.confirm("")
        return true
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        var currentPageUri: Uri? = null

        // The URL comes from the activity's webView, not the view argument.
        val url = activityRef.get()?.webView?.url
        if (url != null) {
            currentPageUri = Uri.parse(url)
        }

        // App pages never show the bar; it is hidden on every progress event.
        if (currentPageUri != null && AppUtils.isAppUri(currentPageUri)) {
            activityRef.get()?.progressBar?.visibility = View.GONE
        } else {
            // Nothing to update once the activity or its bar is gone.
            val progressBar = activityRef.get()?.progressBar ?: return
            // Show again only while loading and currently hidden. At 100 the final value is set,
            // then the bar is hidden.
            if (newProgress < 100 && progressBar.visibility == View.GONE) {
                progressBar.visibility = View.VISIBLE
            }

            progressBar.progress = newProgress
            if (newProgress == 100) {
                progressBar.visibility = View.GONE
            }
        }
    }
}
