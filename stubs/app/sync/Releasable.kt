// Stand-in for ExoPlayer's audio track release hook (app.dispatch.DispatchRunnable kind 5).
package app.sync

fun interface Releasable {
    fun release()
}
