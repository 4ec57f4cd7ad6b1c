/*
 * Provides List behaviour on top of two members a subclass supplies, backingSize() and get().
 * Equality, hashing, searching and the text form are all built from those two, and subList returns
 * a SubList that reads through to this list.
 */
package app.collections

import app.iterators.CollectionIterator

// Read-only list; subclasses supply backingSize() and get()
abstract class ReadOnlyList : List<Any?>{

    override fun contains(element: Any?): Boolean = isNotEmpty() && indexOf(element) >= 0
    final override fun containsAll(elements: Collection<Any?>): Boolean = (elements as Iterable<Any>).all { contains(it) }
    /**
     * Equal to any List with the same elements in the same order, whatever that list's class is.
     */
    final override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is List<*>) return false
        if (size != other.size) return false
        val otherIterator = other.iterator()
        val thisIterator = iterator()
        while (thisIterator.hasNext()) {
            if (thisIterator.next() != otherIterator.next()) return false
        }
        return true
    }
    /**
     * Same formula as java.util.List, e.g. [1, 2] gives 31 * (31 * 1 + 1) + 2 = 994; null elements
     * count as 0.
     */
    final override fun hashCode(): Int = this.fold(1) { acc, lambdaParam -> 31 * acc + (lambdaParam?.hashCode() ?: 0) }
    override fun indexOf(element: Any?): Int {
		// Linear scan that returns the first match, or -1 when there is none.
		val indexedValue = this.withIndex().firstOrNull() { lambdaParam -> lambdaParam.value == element }
		if (indexedValue != null) return indexedValue.index
		return -1
    }
    override fun isEmpty(): Boolean = backingSize() == 0
    override fun iterator(): Iterator<Any?> = CollectionIterator(3, this)
    override fun lastIndexOf(element: Any?): Int {
        val listIterator = listIterator(size)
        while (listIterator.hasPrevious()) {
            // After previous(), nextIndex() is the index of the element just returned, so the last
            // match is found first.
            if (listIterator.previous() == element) { return listIterator.nextIndex() }
        }
        return -1
    }
    override fun listIterator(): ListIterator<Any?> = ListIteratorImpl(this, 0)
    override fun listIterator(index: Int): ListIterator<Any?> = ListIteratorImpl(this, index)
    final override val size: Int get() {
        return (this as ReadOnlyList).backingSize()
    }
    final override fun subList(fromIndex: Int, toIndex: Int): List<Any?> = SubList(this, fromIndex, toIndex)
    final override fun toString(): String = joinToString(", ", "[", "]") { item ->
        val element: Any? = item
        // Guards against endless recursion when the list contains itself.
        if (element === this) {
            return@joinToString "(this Collection)"
        }
        element.toString()
    }

    abstract fun backingSize(): Int

}
