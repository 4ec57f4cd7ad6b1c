// OkHttp's host canonicalization under the name app.holder.MultiRoleHolder.putCookie calls it by: the
// lower-case ASCII form of a host, or null when it is not a valid host.
package hosts

import okhttp3.internal.toCanonicalHost

object HostUtils {
    @JvmStatic fun canonicalize(host: String): String? = host.toCanonicalHost()
}
