// Stand-in under a generated name for ExoPlayer's player as its analytics reads it (app.core.DispatchRunnable kind
// 10): i1() gives the current timeline.
package M2

open class E_2 {
    @JvmField var timeline: Any? = null

    open fun i1(): Any? = timeline
}
