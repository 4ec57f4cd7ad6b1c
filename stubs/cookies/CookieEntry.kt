// Stand-in for OkHttp's Cookie constructor (private in OkHttp 4) as app.holder.MultiRoleHolder.putCookie calls
// it: the cookie is built with OkHttp's own Cookie.Builder, and its text is OkHttp's Set-Cookie form.
package cookies

import okhttp3.Cookie

class CookieEntry(
    name: String,
    value: String,
    expiresAt: Long,
    domain: String,
    path: String,
    secure: Boolean,
    httpOnly: Boolean,
    persistent: Boolean,
    hostOnly: Boolean,
) {
    // persistent follows from expiresAt in OkHttp's builder
    @JvmField val cookie: Cookie = Cookie.Builder().name(name).value(value).expiresAt(expiresAt).path(path).apply {
        if (hostOnly) hostOnlyDomain(domain) else domain(domain)
        if (secure) secure()
        if (httpOnly) httpOnly()
    }.build()

    override fun toString(): String = cookie.toString()
}
