// Stand-in for the Facebook SDK's hashing helper (app.chat.ui.DispatchRunnable kind 22): the lower-case
// hex digest of some bytes under a named algorithm, or null when the algorithm is unknown.
package hashing

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object HashUtils {
    @JvmStatic
    fun hash(algorithm: String, bytes: ByteArray): String? =
        try {
            MessageDigest.getInstance(algorithm).digest(bytes).joinToString("") { "%02x".format(it) }
        } catch (e: NoSuchAlgorithmException) {
            null
        }
}
