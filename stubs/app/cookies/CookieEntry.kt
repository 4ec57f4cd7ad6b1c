// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: a parsed Set-Cookie header (name, value, host).
package app.cookies

class CookieEntry(private val header: String?) {
    @JvmField val name: String? = header?.substringBefore(';')?.substringBefore('=', "")?.trim()?.ifEmpty { null }
    @JvmField val value: String? = header?.substringBefore(';')?.substringAfter('=', "")?.trim()?.takeIf { name != null }
    @JvmField val host: String? = header?.split(';')?.map { it.trim() }?.firstOrNull { it.startsWith("domain=", true) }?.substringAfter('=')
    override fun toString(): String = header ?: ""
}
