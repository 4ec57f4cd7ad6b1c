package app.iterators

/**
 * The forward iterator of the read-only lists (kind 3): walks list from index 0 by get(index).
 */
class CollectionIterator(private val kind: Int, private val list: List<Any?>) : Iterator<Any?> {
    private var index = 0

    override fun hasNext(): Boolean = index < list.size

    override fun next(): Any? {
        if (!hasNext()) throw NoSuchElementException()
        return list[index++]
    }
}
