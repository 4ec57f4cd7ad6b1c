// Stand-in under a generated name for ExoPlayer's video-input-format analytics event (app.core.DispatchRunnable kind
// 13): event time, format and decoder reuse evaluation.
package M2

class v0_2(@JvmField val eventTime: Any?, @JvmField val format: P_2?, @JvmField val reuseEvaluation: Q2.h_2?)
