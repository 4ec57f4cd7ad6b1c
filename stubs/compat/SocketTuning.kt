// Stand-in for OkHttp's Android 10 socket setup (Android10SocketAdapter) under the name tls.socket uses.
package compat

import android.annotation.SuppressLint
import android.net.ssl.SSLSockets
import javax.net.ssl.SSLSocket

object SocketTuning {
    @SuppressLint("NewApi")
    @JvmStatic fun enableSessionTickets(sslSocket: SSLSocket) = SSLSockets.setUseSessionTickets(sslSocket, true)
}
