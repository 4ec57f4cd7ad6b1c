// Stand-in under a generated name for ExoPlayer's DecoderReuseEvaluation (app.core.DispatchRunnable kinds 12-13).
package Q2

open class h_2
