// Stand-in under a generated name for ExoPlayer's analytics queue tracker lookup (app.core.DispatchRunnable kind
// 10; MediaPeriodQueueTracker.findCurrentPlayerMediaPeriodInQueue is private): the media period now playing,
// the first of the queue, else the one already playing.
package A5

import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.common.collect.ImmutableList

class H_2 {
    companion object {
        @JvmStatic
        fun D(
            player: Any?,
            queue: ImmutableList<MediaSource.MediaPeriodId>,
            playing: MediaSource.MediaPeriodId?,
            period: Timeline.Period
        ): MediaSource.MediaPeriodId? = queue.firstOrNull() ?: playing
    }
}
