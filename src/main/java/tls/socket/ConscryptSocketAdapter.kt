/*
 * SocketAdapter for Conscrypt sockets, usable when AccountHelper.available is true. For a
 * Conscrypt socket it enables session tickets, sets the ALPN list, and reads the negotiated
 * protocol back. Other sockets are left alone, and getSelectedProtocol returns null for them.
 */
package tls.socket

import okhttp3.Protocol
import platform.AccountHelper
import util.ContactUpdate
import org.conscrypt.Conscrypt
import javax.net.ssl.SSLSocket

class ConscryptSocketAdapter : SocketAdapter {

    override fun supportsSocket(socket: SSLSocket) = Conscrypt.isConscrypt(socket)

    override fun getSelectedProtocol(socket: SSLSocket) =
        if (supportsSocket(socket)) Conscrypt.getApplicationProtocol(socket) else null

    override fun supportsPlatform() = AccountHelper.available

    override fun configureProtocols(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>
    ) {
        if (supportsSocket(sslSocket)) {
            // Session tickets are turned on before the protocols are set, on each socket this
            // adapter configures.
            Conscrypt.setUseSessionTickets(sslSocket, true)
            Conscrypt.setApplicationProtocols(sslSocket,
                ContactUpdate.alpnProtocols(protocols).toTypedArray())
        }
    }

    companion object {
        val FACTORY = ConscryptFactory()
    }
}
