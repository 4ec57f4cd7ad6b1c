// Stand-in for OkHttp's handshake record and its parts (Handshake, CipherSuite, TlsVersion, the
// immutable list helper), which ChatHelpers.createHandshake builds under these names; only the
// library's own code path reaches it.
package app.tls

import app.protocols.TlsVersion
import java.security.cert.Certificate

/** A cipher suite by its Java name; the registry keeps one instance per name. */
class TlsCipherSuite(@JvmField val javaName: String) {
    class Registry {
        private val suites = HashMap<String, TlsCipherSuite>()
        @Synchronized
        fun forJavaName(javaName: String): TlsCipherSuite = suites.getOrPut(javaName) { TlsCipherSuite(javaName) }
    }

    companion object {
        @JvmField val registry = Registry()
    }
}

/** The negotiated version and suite, with the local certificates and the peer's, read when asked. */
class TlsHandshake(
    @JvmField val tlsVersion: TlsVersion,
    @JvmField val cipherSuite: TlsCipherSuite,
    @JvmField val localCertificates: List<Certificate>,
    private val peerCertificatesFn: () -> List<Certificate>
) {
    val peerCertificates: List<Certificate> by lazy { peerCertificatesFn() }
}
