// Stand-in under a generated name for ExoPlayer's audio-input-format analytics event (app.core.DispatchRunnable kind
// 12): event time, format and decoder reuse evaluation.
package N2

class b_2(@JvmField val eventTime: Any?, @JvmField val format: M2.P_2?, @JvmField val reuseEvaluation: Q2.h_2?)
