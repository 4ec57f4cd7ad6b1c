// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: ExoPlayer's decoder info, its scorer and the mime alternatives.
package app.mediacodec

import app.player.MediaFormat

class CodecInfo(@JvmField val mimeType: String?) {
    fun isFormatSupported(format: MediaFormat, tunneling: Boolean): Boolean = format.mimeType == mimeType
}

interface CodecScorer { fun matches(obj: Any?): Int }

object CodecUtil {
    @JvmStatic fun getAlternativeMimeType(format: MediaFormat): String? = null
}
