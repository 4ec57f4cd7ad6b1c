/*
 * Wraps a SocketAdapterFactory and creates the real adapter from it the first time a matching
 * socket arrives. After that it forwards protocol calls to that adapter. Until a match is found,
 * configureProtocols does nothing and getSelectedProtocol returns null.
 */
package tls.socket

import okhttp3.Protocol
import javax.net.ssl.SSLSocket

class DelegatingSocketAdapter(
    val platformMatcher: SocketAdapterFactory
) : SocketAdapter {
    var delegate: SocketAdapter? = null

    @Synchronized
    fun selectDelegate(sslSocket: SSLSocket): SocketAdapter? {
        // Once set, the delegate is reused for every later socket, even ones the matcher would
        // reject. @Synchronized keeps two threads from both creating one.
        if (delegate == null && platformMatcher.matches(sslSocket)) {
            delegate = platformMatcher.create(sslSocket)
        }
        return delegate
    }

    override fun supportsSocket(sslSocket: SSLSocket) = platformMatcher.matches(sslSocket)

    override fun getSelectedProtocol(sslSocket: SSLSocket) =
        selectDelegate(sslSocket)?.getSelectedProtocol(sslSocket)

    /**
     * Always true, since support is decided per socket by the matcher.
     */
    override fun supportsPlatform() = true

    override fun configureProtocols(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>
    ) {
        selectDelegate(sslSocket)?.configureProtocols(sslSocket, hostname, protocols)
    }
}
