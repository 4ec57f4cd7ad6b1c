/*
 * Stores a coroutine context as a left-leaning chain in which each node holds one element plus the
 * rest of the context on its left. Lookup walks leftward with a loop, and fold visits the leftmost
 * element first. plus merges another context into this one through FoldFunctions.merger.
 * Serialization replaces the chain with a SerializedContext built from an array of the elements in
 * fold order.
 */
package app.coroutines2

import java.io.Serializable
import kotlin.jvm.internal.Ref

class CombinedContext(
  private val element: CoroutineContextElement,
  private val left: CoroutineContext,
) : CoroutineContext, Serializable {

  override fun minusKey(key: CoroutineContextKey<*>): CoroutineContext {
    // If this node holds the key, dropping it leaves exactly left.
    if (element[key] != null) return left
    val newLeft = left.minusKey(key)
    return when {
      newLeft === left -> this // this context does not have element with this key, no need to allocate anything
      newLeft === EmptyContext -> element // only single element left
      else -> CombinedContext(element, newLeft)
    }
  }

  override fun <E : CoroutineContextElement> get(key: CoroutineContextKey<E>): E? {
    var cur = this
    while (true) {
      cur.element[key]?.let { return it }
      val next = cur.left
      if (next is CombinedContext) {
        cur = next
      } else {
        return next[key]
      }
    }
  }

  override fun <R> fold(initial: R, operation: (R, CoroutineContextElement) -> R): R =
    operation(left.fold(initial, operation), element)

  // counts the elements along the chain of left contexts
  fun size(): Int {
    var cur = this
    // The count starts at 2, for this node's element and the final non-combined left. For example,
    // a chain of two nodes, [A, B] then C, gives 3.
    var size = 2
    while (true) {
      cur = cur.left as? CombinedContext ?: return size
      size++
    }
  }

  private fun containsAll(context: CombinedContext): Boolean {
    // An element counts as present only if looking up its key returns an equal element.
    fun contains(element: CoroutineContextElement): Boolean = this[element.key] == element
    var cur = context
    while (true) {
      if (!contains(cur.element)) return false
      val next = cur.left
      if (next is CombinedContext) {
        cur = next
      } else {
        return contains(next as CoroutineContextElement)
      }
    }
  }

  override fun equals(other: Any?): Boolean =
    this === other || other is CombinedContext && other.size() == size() && other.containsAll(this)

  /**
   * Through recursion this sums the elements' hashes, so the order of the chain does not change
   * the result, which matches equals.
   */
  override fun hashCode(): Int = left.hashCode() + element.hashCode()

  override fun plus(context: CoroutineContext): CoroutineContext {
    return if (context == EmptyContext) {
      this
    } else {
      context.fold<Any>(this, FoldFunctions.merger) as CoroutineContext
    }
  }

  override fun toString(): String =
    "[" + (fold<Any>("", FoldFunctions.joiner) as String) + "]"

  private fun writeReplace(): Any {
    val n = size()
    val elements = arrayOfNulls<CoroutineContext>(n)
    val index = Ref.IntRef()
    fold(Unit) { _, element ->
      elements[index.element++] = element
    }
    // Fold must have visited exactly size() elements, or check throws IllegalStateException.
    check(index.element == n)
    return SerializedContext(elements)
  }
}
