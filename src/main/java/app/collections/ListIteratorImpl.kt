/*
 * Walks the list by index with one cursor that sits between elements: next reads at the cursor and
 * then advances it, while previous steps it back first and reads there.
 */
package app.collections

/**
 * The list iterator of ReadOnlyList: starts before index and walks both ways by get(index).
 */
class ListIteratorImpl(private val list: ReadOnlyList, index: Int) : ListIterator<Any?> {
    private var cursor: Int

    init {
        // index may equal size, which starts past the last element; for size 3, 0 to 3 are
        // allowed.
        if (index < 0 || index > list.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${list.size}")
        }
        cursor = index
    }

    override fun hasNext(): Boolean = cursor < list.size

    override fun hasPrevious(): Boolean = cursor > 0

    override fun next(): Any? {
        if (!hasNext()) throw NoSuchElementException()
        return list[cursor++]
    }

    override fun nextIndex(): Int = cursor

    override fun previous(): Any? {
        if (!hasPrevious()) throw NoSuchElementException()
        return list[--cursor]
    }

    override fun previousIndex(): Int = cursor - 1
}
