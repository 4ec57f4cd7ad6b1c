// Stand-in for the Facebook SDK's Graph API client internals (access tokens, their tracker, request
// batches and their token refresh parts), which only that SDK's own code path reaches
// (app.chat.ui.DispatchRunnable kinds 9, 20 and 22). Sign-in services are not rebuilt: there is no
// token until one is set, and no request goes out.
package graph

import android.content.Context
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

/** A sign-in token with its permissions and expiry. */
class AccessToken(
    @JvmField val token: String,
    @JvmField val appId: String,
    @JvmField val userId: String,
    @JvmField val permissions: Set<String>?,
    @JvmField val declinedPermissions: Set<String>?,
    @JvmField val expiredPermissions: Set<String>?,
    @JvmField val source: String?,
    @JvmField val expiresAt: Date,
    @JvmField val lastRefresh: Date,
    @JvmField val dataAccessExpiration: Date?,
    @JvmField val graphDomain: String?,
)

/** Holds the current token and, while a refresh runs, the flag that says so. */
class AccessTokenTracker {
    @JvmField var currentToken: AccessToken? = null
    @JvmField val fetchMeAdditionalFlag = AtomicBoolean(false)

    fun setCurrentToken(token: AccessToken?, save: Boolean) {
        currentToken = token
    }

    companion object {
        private val instance = AccessTokenTracker()

        @JvmStatic
        fun getInstance(): AccessTokenTracker = instance
    }
}

/** The answer of one Graph request. */
class GraphResponse(@JvmField val body: String?)

/** Told when a request of a batch has its answer. */
fun interface RequestCallbacks {
    fun onCompleted(response: GraphResponse)
}

/** What a token refresh request answered; zero and null mean "not given". */
class RefreshResult {
    @JvmField var accessToken: String? = null
    @JvmField var domain: String? = null
    @JvmField var dataAccessExpiration: Long? = null
    @JvmField var expiryTimestamp: Int = 0
    @JvmField var expiresIn: Int = 0
}

/** One token refresh of a batch: the old token, the answers and the tracker it updates. */
class RefreshPart(@JvmField val token: AccessToken, @JvmField val tracker: AccessTokenTracker) {
    @JvmField val refreshResult = RefreshResult()
    @JvmField val permissionsCallSucceeded = AtomicBoolean(false)
    @JvmField var permissions: Set<String>? = null
    @JvmField var declinedPermissions: Set<String>? = null
    @JvmField var expiredPermissions: Set<String>? = null
}

/** A batch of requests and the token refreshes that ride along with it. */
class RequestBatch {
    @JvmField val refreshes: MutableList<RefreshPart> = ArrayList()
}

/** The SDK's application context and id, set when it is initialised. */
object DeviceInfo {
    @JvmField var context: Context? = null
    @JvmField var applicationId: String? = null

    @JvmStatic
    fun currentContext(): Context = context ?: throw IllegalStateException("The SDK has not been initialized")

    @JvmStatic
    fun getInfo(): String? = applicationId

    /** Whether the user limits ad tracking; with no ad services, tracking is limited. */
    @JvmStatic
    fun getLimitEventAndDeviceInfo(context: Context): Boolean = true
}
