/*
 * Presents a range of a ReadOnlyList as a list of its own, reading each element from the source on
 * demand.
 */
package app.collections

import util.IndexMessages
import java.util.RandomAccess

class SubList(
    private val source: ReadOnlyList,
    private val startIndex: Int,
    endIndex: Int,
) : ReadOnlyList(), RandomAccess {

    private val length: Int

    init {
        com.bumptech.glide.c_2.d(startIndex, endIndex, source.backingSize())
        // endIndex is exclusive, e.g. the range 2 to 5 gives 3 elements.
        this.length = endIndex - startIndex
    }

    override fun backingSize(): Int = length

    override fun get(index: Int): Any? {
        val size = length
        if (index < 0 || index >= size) {
            throw IndexOutOfBoundsException(
                IndexMessages.outOfBoundsMessage(index, size, "index: ", ", size: ")
            )
        }
        // Index 1 with a startIndex of 2 reads source index 3.
        return source.get(startIndex + index)
    }
}
