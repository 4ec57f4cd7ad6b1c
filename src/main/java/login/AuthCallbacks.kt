package login

import android.util.Log
import com.alladex.app.cyrinex.ui.AuthenticatorActivity
import org.json.JSONObject

/**
 * The login screen's answers that need no screen of their own: the OAuth site links (the icon
 * buttons, sites 1 to 5, open them in the browser) and the quiet failures.
 */
object AuthCallbacks {

    // api/common getOAuthLinks: "links" maps a site number to its url; they are kept in
    // AuthenticatorActivity.siteUrls, where the login page looks them up.
    @JvmField
    val OAUTH_LINKS_SUCCESS: (Int, JSONObject?) -> Unit = { _, json ->
        val links = json?.optJSONObject("links")
        if (links != null) {
            for (key in links.keys()) {
                val site = key.toIntOrNull() ?: continue
                AuthenticatorActivity.siteUrls[site] = links.getString(key)
            }
        }
    }

    // Without links the site buttons open nothing.
    @JvmField
    val OAUTH_LINKS_ERROR: (Int, JSONObject?) -> Unit = { code, _ ->
        Log.e("Auth", "getOAuthLinks failed: $code")
    }

    // Without the text the pages keep their own.
    @JvmField
    val REG_TEXT_ERROR: (Int, JSONObject?) -> Unit = { code, _ ->
        Log.e("Auth", "getRegText failed: $code")
    }
}
