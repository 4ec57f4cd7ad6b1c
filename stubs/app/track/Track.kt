// Stand-in for ExoPlayer's ProgressiveMediaPeriod internals that IconCountStore's sample-stream case reads:
// the period (Track), its per-track slots and their sample queues.
package app.track

import com.google.android.exoplayer2.decoder.DecoderInputBuffer
import com.google.android.exoplayer2.FormatHolder

class Track {
    @JvmField var suppressRead = false
    @JvmField var sampleSlots: Array<Any?> = arrayOf()
    @JvmField var error: Throwable? = null
}

class SampleSlot(@JvmField val queue: SampleQueue) {
    @JvmField var finished = false
}

// Queued samples of one track; this stand-in holds none, so a read gives -3 (nothing read)
open class SampleQueue {
    open fun isReady(finished: Boolean): Boolean = finished
    open fun readData(holder: FormatHolder, buffer: DecoderInputBuffer, flags: Int, finished: Boolean): Int = -3
    open fun skipCount(finished: Boolean, position: Long): Int = 0
    open fun skip(count: Int) {}
}
