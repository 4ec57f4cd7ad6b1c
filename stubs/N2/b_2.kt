// Stand-in under a generated name for ExoPlayer's analytics events: the audio-input-format event
// (app.core.DispatchRunnable kind 12: event time, format and decoder reuse evaluation) and the
// player-released event (app.chat.callbacks.DispatchTask2 kind 16: its time only).
package N2

class b_2(@JvmField val eventTime: Any?, @JvmField val format: com.google.android.exoplayer2.Format? = null, @JvmField val reuseEvaluation: com.google.android.exoplayer2.decoder.DecoderReuseEvaluation? = null)
