// Stand-in for Kotlin's Charsets holder under a renamed package (app.chat.ui.DispatchRunnable kind 22).
package encodings

import java.nio.charset.Charset

object TextEncodings {
    @JvmField val charset: Charset = Charsets.UTF_8
}
