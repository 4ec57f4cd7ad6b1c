package login

import android.util.Log
import app.glue.ApiResponseCallback
import org.json.JSONObject

/**
 * The login screen's answers that need no screen of their own: the OAuth site links (the icon
 * buttons, sites 1 to 5, open them in the browser) and the quiet failures.
 */
object AuthCallbacks {

    // api/common getOAuthLinks: the "urls" object maps each site to its url; ApiResponseCallback
    // keeps them in AuthenticatorActivity.urls (siteUrls), where the login page looks them up.
    @JvmField
    val OAUTH_LINKS_SUCCESS: (Int, JSONObject?) -> Unit = ApiResponseCallback.LOAD_URLS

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
