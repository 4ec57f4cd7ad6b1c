/*
 * SocketAdapter for BouncyCastle JSSE sockets, usable only when BouncyCastleSupport.available is
 * true. It accepts only BCSSLSocket instances, writes the ALPN list through the socket's BC
 * parameters, and reads the negotiated protocol back. FACTORY is one shared BouncyCastleFactory.
 */
package tls.socket

import okhttp3.Protocol
import platform.BouncyCastleSupport
import org.bouncycastle.jsse.BCSSLSocket
import javax.net.ssl.SSLSocket
import util.ContactUpdate

class BouncyCastleSocketAdapter : SocketAdapter {

    override fun supportsSocket(socket: SSLSocket) = socket is BCSSLSocket

    override fun getSelectedProtocol(socket: SSLSocket): String? {
        // Assumes a BCSSLSocket. Any other socket type makes this cast throw ClassCastException.
        val protocol = (socket as BCSSLSocket).applicationProtocol
        // Null and an empty string both come back as null.
        return if (protocol == null || protocol == "") null else protocol
    }

    override fun supportsPlatform() = BouncyCastleSupport.available

    override fun configureProtocols(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>
    ) {
        // Sockets of other types are left as they are, without an error.
        if (supportsSocket(sslSocket)) {
            val bcSslSocket = sslSocket as BCSSLSocket
            val sslParameters = bcSslSocket.parameters
            sslParameters.applicationProtocols = ContactUpdate.alpnProtocols(protocols).toTypedArray()
            bcSslSocket.parameters = sslParameters
        }
    }

    companion object {
        val FACTORY = BouncyCastleFactory()
    }
}
