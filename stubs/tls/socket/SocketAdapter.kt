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

// Picks the adapter for a socket the first time one of its kind is seen
interface SocketAdapterFactory {
    fun matches(sslSocket: SSLSocket): Boolean
    fun create(sslSocket: SSLSocket): SocketAdapter
}

class BouncyCastleFactory : SocketAdapterFactory {
    override fun matches(sslSocket: SSLSocket) = platform.BouncyCastleSupport.available && sslSocket is BCSSLSocket
    override fun create(sslSocket: SSLSocket) = adapter("tls.socket.BouncyCastleSocketAdapter")
}

class ConscryptFactory : SocketAdapterFactory {
    override fun matches(sslSocket: SSLSocket) = platform.AccountHelper.available && Conscrypt.isConscrypt(sslSocket)
    override fun create(sslSocket: SSLSocket) = adapter("tls.socket.ConscryptSocketAdapter")
}

// The adapter class is looked up by name: the stand-ins compile apart from the adapters themselves
private fun adapter(className: String) = Class.forName(className).getDeclaredConstructor().newInstance() as SocketAdapter
