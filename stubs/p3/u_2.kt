// Stand-in under a generated name for ExoPlayer's MediaLoadData (app.core.DispatchRunnable kind 26).
package p3

open class u_2
