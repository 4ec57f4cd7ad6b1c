// Stand-in for the audio-focus request holder of ExoPlayer's AudioFocusManager as DrmSession's kind-4 case
// takes it.
package app.media2

class FocusInfo {
    // The kind of focus asked for (1: gain)
    @JvmField var type = 0
}
