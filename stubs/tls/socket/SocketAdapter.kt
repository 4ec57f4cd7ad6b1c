// Stand-in for OkHttp's platform socket adapters (okhttp3.internal.platform.android SocketAdapter and
// DeferredSocketAdapter.Factory), under the names the tls.socket adapters implement and call.
package tls.socket

import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import org.bouncycastle.jsse.BCSSLSocket
import org.conscrypt.Conscrypt

interface SocketAdapter {
    fun supportsPlatform(): Boolean
    fun supportsSocket(sslSocket: SSLSocket): Boolean
    fun getSelectedProtocol(sslSocket: SSLSocket): String?
    fun configureProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>)
}

// Picks the adapter for a socket the first time one of its kind is seen; factories implement
// matchesSocket and openSslAdapter, the delegating adapter calls matches and create
interface SocketAdapterFactory {
    fun matchesSocket(socket: SSLSocket): Boolean
    fun openSslAdapter(socket: SSLSocket): SocketAdapter
    fun matches(sslSocket: SSLSocket): Boolean = matchesSocket(sslSocket)
    fun create(sslSocket: SSLSocket): SocketAdapter = openSslAdapter(sslSocket)
}

class BouncyCastleFactory : SocketAdapterFactory {
    override fun matchesSocket(socket: SSLSocket) = platform.BouncyCastleSupport.available && socket is BCSSLSocket
    override fun openSslAdapter(socket: SSLSocket) = adapter("tls.socket.BouncyCastleSocketAdapter")
}

class ConscryptFactory : SocketAdapterFactory {
    override fun matchesSocket(socket: SSLSocket) = platform.AccountHelper.available && Conscrypt.isConscrypt(socket)
    override fun openSslAdapter(socket: SSLSocket) = adapter("tls.socket.ConscryptSocketAdapter")
}

// The adapter class is looked up by name: the stand-ins compile apart from the adapters themselves
private fun adapter(className: String) = Class.forName(className).getDeclaredConstructor().newInstance() as SocketAdapter
