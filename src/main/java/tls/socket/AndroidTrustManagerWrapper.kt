/*
 * Checks a server's certificate chain for a hostname through Android's X509TrustManagerExtensions
 * and returns the chain that check produces. Two wrappers are equal only when they hold the very
 * same trustManager object, and hashCode follows that object's identity to stay consistent.
 */
package tls.socket

import android.net.http.X509TrustManagerExtensions
import certs.AppEventsUploader
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager

class AndroidTrustManagerWrapper(
    val trustManager: X509TrustManager,
    val trustManagerExtensions: X509TrustManagerExtensions
) : AppEventsUploader() {

    override fun checkServerTrusted(
        hostname: String,
        chain: List<X509Certificate>
    ): List<X509Certificate> {
        // Certificate failures are reported as SSLPeerUnverifiedException, keeping the cause.
        try {
            return trustManagerExtensions.checkServerTrusted(
                chain.toTypedArray(),
                "RSA",
                hostname
            )
        } catch (ce: CertificateException) {
            val sslPeerUnverifiedException = SSLPeerUnverifiedException(ce.message)
            sslPeerUnverifiedException.initCause(ce)
            throw sslPeerUnverifiedException
        }
    }

    override fun equals(other: Any?): Boolean {
        return other is AndroidTrustManagerWrapper &&
                other.trustManager === this.trustManager
    }

    /**
     * The identity hash matches the === test in equals, even if the trust manager defines its own
     * equals and hashCode.
     */
    override fun hashCode(): Int = System.identityHashCode(trustManager)
}
