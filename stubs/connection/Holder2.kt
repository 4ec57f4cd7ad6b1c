// Stand-in for OkHttp's lazily checked handshake (the peer certificates of a TLS session) under the
// name app.chat.ui.TextareaDeferredAction (kind 21) uses.
package connection

import java.security.cert.Certificate

class Holder2(@JvmField val session: Session?) {
    interface Session {
        fun peerCertificates(): List<Certificate>
    }
}
