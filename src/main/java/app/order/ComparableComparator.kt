/*
 * Compares Comparable values in natural or reverse order, chosen by an int. reversed returns the
 * opposite shared instance instead of wrapping this one, so reversing NATURAL_ORDER twice gives
 * back NATURAL_ORDER itself.
 */
package app.order

public class ComparableComparator(public val order: Int) : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = when (order) {
        // Only 0 means natural order; any other value, such as 1 or 7, compares b to a.
        NATURAL -> a.compareTo(b)
        else -> b.compareTo(a)
    }

    override fun reversed(): Comparator<Comparable<Any>> = when (order) {
        NATURAL -> REVERSE_ORDER
        else -> NATURAL_ORDER
    }

    public companion object {
        private const val NATURAL = 0
        private const val REVERSE = 1

        /** Compares [Comparable] objects in their natural order. */
        @JvmField
        public val NATURAL_ORDER: ComparableComparator =
            ComparableComparator(NATURAL)

        /** Compares [Comparable] objects in reverse natural order. */
        @JvmField
        public val REVERSE_ORDER: ComparableComparator =
            ComparableComparator(REVERSE)
    }
}
