// Stand-in for OkHttp's handshake record and its parts (Handshake, CipherSuite, TlsVersion, the
// immutable list helper), which ChatHelpers.createHandshake builds under these names; only the
// library's own code path reaches it.
package app.suppliers

import java.security.cert.Certificate

/** Hands back the value it was made with (kind 4: the peer's certificates). */
class ValueSupplier(val kind: Int, private val value: List<Certificate>) : () -> List<Certificate> {
    override fun invoke(): List<Certificate> = value
}
