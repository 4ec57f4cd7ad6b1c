// Stand-in for ExoPlayer's SampleStream (one track of a progressive media period), under the names
// IconCountStore's sample-stream case implements.
package app.codec

import app.buffer.DecoderBuffer
import app.format.FormatHolder

interface Observer {
    fun isReady(): Boolean
    fun readSample(holder: FormatHolder, buffer: DecoderBuffer, flags: Int): Int
    fun rethrowError()
    fun skipSamples(position: Long): Int
}
