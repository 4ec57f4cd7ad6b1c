// Stand-in for OkHttp's handshake record and its parts (Handshake, CipherSuite, TlsVersion, the
// immutable list helper), which ChatHelpers.createHandshake builds under these names; only the
// library's own code path reaches it.
package app.protocols

/** A TLS version by its Java name ("TLSv1.3" ...). */
class TlsVersion(@JvmField val javaName: String)

object TlsVersionParser {
    @JvmStatic
    fun parse(javaName: String): TlsVersion = when (javaName) {
        "TLSv1.3", "TLSv1.2", "TLSv1.1", "TLSv1", "SSLv3" -> TlsVersion(javaName)
        else -> throw IllegalArgumentException("Unexpected TLS version: $javaName")
    }
}
