// Stand-in for Kotlin's own name and string helpers (Name, StringsKt, CharRange's iterator,
// capitalize utils) under the names ChatHelpers.nameWithoutPrefix, a kotlin-reflect internal, uses;
// only the library's own code path reaches it.
package app.ranges

/** first..last by step; its iterator answers hasMore and next. */
class IndexRange(private val first: Int, private val last: Int, private val step: Int) {
    inner class Cursor {
        private var next = first
        val hasMore: Boolean get() = if (step > 0) next <= last else next >= last
        fun next(): Any? {
            val value = next
            next += step
            return value
        }
    }

    fun iterator() = Cursor()
}
