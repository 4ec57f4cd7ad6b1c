// Stand-in for OkHttp's platform checks (BouncyCastlePlatform.isSupported, ConscryptPlatform.isSupported)
// under the names tls.socket's adapters read: whether the provider's classes are on the class path.
package platform

object BouncyCastleSupport {
    @JvmField val available = present("org.bouncycastle.jsse.provider.BouncyCastleJsseProvider")
}

object AccountHelper {
    @JvmField val available = present("org.conscrypt.Conscrypt")
}

private fun present(className: String) = try {
    Class.forName(className, false, BouncyCastleSupport::class.java.classLoader); true
} catch (e: ClassNotFoundException) {
    false
}
