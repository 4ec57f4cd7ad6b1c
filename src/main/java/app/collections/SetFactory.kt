/*
 * Builds sets, sizing each new HashSet or LinkedHashSet with MapUtils.capacityFor on the expected
 * element count. The plus and minus forms return new sets and leave the receiver unchanged.
 */
package app.collections

// Set factories
fun <T> setOf(vararg elements: T): Set<T> = if (elements.size > 0) elements.toSet() else EmptySets.EMPTY as Set<T>

fun <T> hashSetOf(vararg elements: T): HashSet<T> {
    return elements.toCollection(HashSet(MapUtils.capacityFor(elements.size)))
}

fun <T> Set<T>.minusElement(removedElement: T): LinkedHashSet<T> {
    val capacity = MapUtils.capacityFor(size)
    return filterTo(LinkedHashSet(capacity)) { lambdaParam -> lambdaParam != removedElement }
}

fun <T> Set<T>.plus(elements: Iterable<T>): LinkedHashSet<T> {
    val reportedSize = if (elements is Collection<*>) elements.size else null
    // A non-Collection iterable has no known size, so twice this set's size is assumed, e.g. 4
    // elements give 8.
    val estimatedCapacity = if (reportedSize != null) size + reportedSize else size * 2
    val capacity = MapUtils.capacityFor(estimatedCapacity)
    val newSet = LinkedHashSet<T>(capacity)
    newSet.addAll(this)
    // This set's elements come first; duplicates from elements keep their earlier position.
    newSet.addAll(elements)
    return newSet
}

fun <T> Set<T>.plus(element: T): LinkedHashSet<T> {
    val capacity = MapUtils.capacityFor(size + 1)
    val newSet = LinkedHashSet<T>(capacity)
    newSet.addAll(this)
    newSet.add(element)
    return newSet
}
