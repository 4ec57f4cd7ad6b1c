// Stand-in for ExoPlayer's private MediaCodecUtil.MediaCodecListCompat, under the names IconCountStore's
// codec-list case implements.
package app.core

import android.media.MediaCodecInfo

interface CodecInfoSource {
    fun getCodecCount(): Int
    fun getCodecInfo(i: Int): MediaCodecInfo
    fun isEnabled(): Boolean
    fun hasRequiredFeature(feature: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean
    fun hasSupportedFeature(feature: String, mimeType: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean
}
