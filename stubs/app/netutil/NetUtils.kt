// Stand-in for OkHttp's handshake record and its parts (Handshake, CipherSuite, TlsVersion, the
// immutable list helper), which ChatHelpers.createHandshake builds under these names; only the
// library's own code path reaches it.
package app.netutil

object NetUtils {
    @JvmStatic
    fun <T> immutableListOf(vararg items: T): List<T> = java.util.Collections.unmodifiableList(items.toList())
}
