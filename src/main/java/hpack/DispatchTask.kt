/*
 * Runs one job chosen by kind, casting target to the type that job needs, so a mismatched pair
 * fails with ClassCastException only when run. Kinds 0 and 1 throw, 2 advances a ShimmerDrawable
 * and reschedules itself every 16 ms, 3 drains queued commands, 4 to 6 act on fragments, and 7 or
 * any other value polls an audio player every 200 ms by reposting this same instance.
 */
package hpack

import com.alladex.app.cyrinex.services.AudioService
import com.alladex.app.cyrinex.services.AudioServiceLT30
import android.os.SystemClock
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level
import progress.ShimmerDrawable

class DispatchTask(
    @JvmField val kind: Int,
    @JvmField val target: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            TYPE_NPE -> throw NullPointerException((target as StringBuilder).toString())
            TYPE_RTE -> throw RuntimeException(target as Exception?)
            TYPE_DRAWABLE_FRAME -> {
                val animator = target as ShimmerDrawable
                // startSpeed applies until activeSectionCount reaches sectionCount, then speed
                // takes over; both are scaled by 0.01, so speed 2 adds 0.02 per frame.
                val step = (if (animator.activeSectionCount < animator.sectionCount) animator.startSpeed else animator.speed) * 0.01f
                animator.offset += step
                val offset = animator.offset
                val maxOffset = animator.maxOffset
                // Wraps rather than clamps: offset 0.99 plus 0.02 with maxOffset 1 becomes 0.01,
                // and wrapped is set.
                if (offset >= maxOffset) {
                    animator.wrapped = true
                    animator.offset = offset - maxOffset
                }
                // Only a running animator schedules another frame, but invalidateSelf runs on
                // every call so the last offset is still drawn.
                if (animator.running) {
                    animator.scheduleSelf(animator.updater, SystemClock.uptimeMillis() + 16L)
                }
                animator.invalidateSelf()
            }
            TYPE_DRAIN_COMMANDS -> {
                while (true) {
                    val task = target as qa.c_2
                    // Items are taken under the target's monitor and run outside it; a null item
                    // ends both the loop and this run.
                    val command = synchronized(task) {
                        task.c()
                    } ?: return
                    val cookie = command.c!!
                    val service = target as qa.c_2
                    // Timing happens only at FINE level; otherwise startNanos stays -1 and is
                    // never read.
                    val traceCommands = qa.c_2.i.isLoggable(Level.FINE)
                    val startNanos: Long
                    if (traceCommands) {
                        startNanos = System.nanoTime()
                        Y1.n_2.a(command, cookie, "starting")
                    } else {
                        startNanos = -1L
                    }
                    try {
                        qa.c_2.a(service, command)
                    } catch (e: Throwable) {
                        try {
                            // Hand the loop to a fresh thread before propagating the failure.
                            (service.a.s as ThreadPoolExecutor).execute(this)
                            // The resubmit comes first, so the remaining queued commands keep
                            // running on the executor while this thread's loop ends with the
                            // failure; finally logs the failed duration before it propagates.
                            throw e
                        } finally {
                            if (traceCommands) {
                                val finishNanos = System.nanoTime()
                                Y1.n_2.a(command, cookie, "failed a run in " + Y1.n_2.i(finishNanos - startNanos))
                            }
                        }
                    }
                    if (traceCommands) {
                        val finishNanos = System.nanoTime()
                        Y1.n_2.a(command, cookie, "finished run in " + Y1.n_2.i(finishNanos - startNanos))
                    }
                }
            }
            TYPE_DIALOG_DISMISS -> {
                val fragment = target as androidx.fragment.app.DialogFragment
                fragment.dialog?.let { fragment.onDismiss(it) }
            }
            TYPE_FRAGMENT_ANIMATION -> {
                val fragment = target as androidx.fragment.app.Fragment
                fragment.view?.let {
                    fragment.startPostponedEnterTransition()
                }
            }
            TYPE_EXECUTE_PENDING -> {
                val fm = target as androidx.fragment.app.FragmentManager
                fm.executePendingTransactions()
            }
            TYPE_AUDIO_PROGRESS -> {
                val c = target as AudioService;
                var isPlaying = false;
                try{
                    // A null player, or any exception while querying it, counts as not playing.
                    isPlaying = if(c.player == null) false else c.player!!.isPlaying;
                }catch(e: Exception){
                }
                if(c.resumeOnReady && isPlaying){
                    if(c.currentTrack != null){
                        c.currentTrack!!.onTimeChangedListener(c.player!!.currentPosition.toInt(), c.player!!.duration.toInt());
                    }
                }
                // Reposts unconditionally, so polling continues until this runnable is removed
                // from the handler.
                c.handler.postDelayed(this, 200);
            }
            else -> {
                // Every kind outside 0 to 7 lands here with target as AudioServiceLT30, gated on
                // prepared instead of resumeOnReady.
                val c = target as AudioServiceLT30;
                var isPlaying = false;
                try{
                    isPlaying = if(c.mediaPlayer == null) false else c.mediaPlayer!!.isPlaying;
                }catch(e: Exception){
                }
                if(c.prepared && isPlaying){
                    if(c.currentTrack != null){
                        c.currentTrack!!.onTimeChangedListener(c.mediaPlayer!!.currentPosition, c.mediaPlayer!!.duration);
                    }
                }
                c.handler.postDelayed(this, 200);
            }
        }
    }

    /**
     * These are private, so callers pass raw integers; any value outside 0 to 7 selects the
     * AudioServiceLT30 branch.
     */
    companion object {
        private const val TYPE_NPE = 0
        private const val TYPE_RTE = 1
        private const val TYPE_DRAWABLE_FRAME = 2
        private const val TYPE_DRAIN_COMMANDS = 3
        private const val TYPE_DIALOG_DISMISS = 4
        private const val TYPE_FRAGMENT_ANIMATION = 5
        private const val TYPE_EXECUTE_PENDING = 6
        private const val TYPE_AUDIO_PROGRESS = 7
    }
}
