// Stand-in for ExoPlayer's SampleStream (one track of a progressive media period), under the names
// IconCountStore's sample-stream case implements.
package app.codec

import com.google.android.exoplayer2.decoder.DecoderInputBuffer
import com.google.android.exoplayer2.FormatHolder

interface Observer {
    fun isReady(): Boolean
    fun readSample(holder: FormatHolder, buffer: DecoderInputBuffer, flags: Int): Int
    fun rethrowError()
    fun skipSamples(position: Long): Int
}
