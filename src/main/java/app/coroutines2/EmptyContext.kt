/*
 * Acts as the identity context: get finds nothing, fold returns the initial value, plus returns
 * the other context, and minusKey returns itself.
 */
package app.coroutines2

import java.io.Serializable

object EmptyContext : CoroutineContext, Serializable {
  private const val serialVersionUID: Long = 0

  override fun <E : CoroutineContextElement> get(key: CoroutineContextKey<E>): E? = null

  override fun <R> fold(initial: R, operation: (R, CoroutineContextElement) -> R): R = initial

  override fun plus(context: CoroutineContext): CoroutineContext = context

  override fun minusKey(key: CoroutineContextKey<*>): CoroutineContext = this

  /**
   * An empty context adds nothing to CombinedContext's summed hash.
   */
  override fun hashCode(): Int = 0

  override fun toString(): String = "EmptyCoroutineContext"

  private fun readResolve(): Any = EmptyContext // Used in deserialization to ensure that only a single instance exists
}
