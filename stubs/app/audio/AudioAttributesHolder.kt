// Stand-in for ExoPlayer's AudioAttributes and its platform form (AudioAttributesV21), as DrmSession's
// spatializer case reads them.
package app.audio

class AudioAttributesHolder(private val attributes: android.media.AudioAttributes) {
    fun getPlatformAttributes() = Platform(attributes)

    class Platform(@JvmField val audioAttributes: android.media.AudioAttributes)
}
