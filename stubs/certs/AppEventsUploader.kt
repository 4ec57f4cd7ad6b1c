// Stand-in for OkHttp's CertificateChainCleaner (okhttp3.internal.tls) under the name and member that
// tls.socket.AndroidTrustManagerWrapper extends.
package certs

import java.security.cert.X509Certificate

abstract class AppEventsUploader {
    abstract fun checkServerTrusted(hostname: String, chain: List<X509Certificate>): List<X509Certificate>
}
