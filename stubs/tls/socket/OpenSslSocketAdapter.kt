// Stand-in for OkHttp's reflective platform adapter (okhttp3.internal.platform.android.AndroidSocketAdapter)
// over a platform OpenSSLSocketImpl class, which app.core.HtmlTextHelper's socket factory role creates:
// session tickets, host name and ALPN through that class's own methods.
package tls.socket

import javax.net.ssl.SSLSocket
import okhttp3.Protocol

class OpenSslSocketAdapter(private val sslSocketClass: Class<*>) : SocketAdapter {
    private val setUseSessionTickets = sslSocketClass.getDeclaredMethod("setUseSessionTickets", Boolean::class.javaPrimitiveType)
    private val setHostname = sslSocketClass.getMethod("setHostname", String::class.java)
    private val getAlpnSelectedProtocol = sslSocketClass.getMethod("getAlpnSelectedProtocol")
    private val setAlpnProtocols = sslSocketClass.getMethod("setAlpnProtocols", ByteArray::class.java)

    override fun supportsPlatform() = true

    override fun supportsSocket(sslSocket: SSLSocket) = sslSocketClass.isInstance(sslSocket)

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        if (!supportsSocket(sslSocket)) return null
        val protocol = getAlpnSelectedProtocol.invoke(sslSocket) as ByteArray? ?: return null
        return String(protocol, Charsets.UTF_8)
    }

    override fun configureProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        if (!supportsSocket(sslSocket)) return
        setUseSessionTickets.invoke(sslSocket, true)
        if (hostname != null) setHostname.invoke(sslSocket, hostname)
        // ALPN wants each protocol name prefixed with its length
        val alpn = okio.Buffer()
        for (protocol in protocols) {
            if (protocol == Protocol.HTTP_1_0) continue
            alpn.writeByte(protocol.toString().length)
            alpn.writeUtf8(protocol.toString())
        }
        setAlpnProtocols.invoke(sslSocket, alpn.readByteArray())
    }
}
