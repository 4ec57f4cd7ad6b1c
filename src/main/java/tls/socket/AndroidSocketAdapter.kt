/*
 * SocketAdapter for the platform's own TLS sockets, usable on Android API 29 and later.
 * configureProtocols turns on session tickets and writes the ALPN list through SSLParameters.
 * getSelectedProtocol reads back what was negotiated.
 */
package tls.socket

import okhttp3.Protocol
import android.net.ssl.SSLSockets
import android.os.Build
import compat.SocketTuning
import util.ContactUpdate
import java.io.IOException
import javax.net.ssl.SSLSocket

class AndroidSocketAdapter : SocketAdapter {

    override fun supportsSocket(socket: SSLSocket) = SSLSockets.isSupportedSocket(socket)

    override fun getSelectedProtocol(socket: SSLSocket): String? {
        val protocol = socket.applicationProtocol
        // Both null and an empty string mean nothing was negotiated, so callers only ever see null
        // for that case.
        return if (protocol == null || protocol == "") null else protocol
    }

    override fun supportsPlatform() =
        ContactUpdate.isAndroid() && Build.VERSION.SDK_INT >= 29

    override fun configureProtocols(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>
    ) {
        try {
            SocketTuning.enableSessionTickets(sslSocket)

            // The parameters are read, changed and written back, because changes to the returned
            // copy take effect only once it is set on the socket again.
            val sslParameters = sslSocket.sslParameters
            sslParameters.applicationProtocols = ContactUpdate.alpnProtocols(protocols).toTypedArray()
            sslSocket.sslParameters = sslParameters
        } catch (iae: IllegalArgumentException) {
            // An IllegalArgumentException from these calls is rethrown as IOException, so callers
            // handle it like any other connection failure.
            throw IOException("Android internal error", iae)
        }
    }
}
