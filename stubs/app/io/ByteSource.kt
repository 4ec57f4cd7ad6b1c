// Stand-in for the bytes of a loaded picture as the image loader hands them over (app.dispatch
// kind 26, the GIF of a picture page).
package app.io

import java.nio.ByteBuffer

class ByteSource(@JvmField val data: ByteArray) {
    fun bytes(): ByteArray = data

    fun asByteBuffer(): ByteBuffer = ByteBuffer.allocateDirect(data.size).put(data).also { it.rewind() }
}
