// Stand-in under a generated name for ExoPlayer's video-input-format analytics event (app.core.DispatchRunnable kind
// 13): event time, format and decoder reuse evaluation; also the audio-position-advancing event.
package M2

class v0_2(@JvmField val eventTime: Any?, @JvmField val format: com.google.android.exoplayer2.Format?, @JvmField val reuseEvaluation: com.google.android.exoplayer2.decoder.DecoderReuseEvaluation?) {
    // The audio-position-advancing event (MediaSeekTask kind 0): event time and the system time
    // playout started at.
    @JvmField var playoutStartSystemTimeMs: Long = 0

    constructor(eventTime: Any?, playoutStartSystemTimeMs: Long) : this(eventTime, null, null) {
        this.playoutStartSystemTimeMs = playoutStartSystemTimeMs
    }
}
