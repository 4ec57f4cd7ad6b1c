// Stand-in under a generated name for ExoPlayer's Format (app.core.DispatchRunnable kinds 12-13).
package M2

open class P_2
