/*
 * Provides the two fold steps used by CombinedContext, one that joins element text and one that
 * merges an element into an accumulated context.
 */
package app.coroutines2

class FoldFunctions(private val mode: Int) : Function2<Any?, Any?, Any> {

  override fun invoke(acc: Any?, element: Any?): Any {
    when (mode) {
      0 -> {
        val acc2 = acc as String
        val elem2 = element as CoroutineContextElement
        // The first element is added without a separator, so "" then A gives "A", and adding B
        // gives "A, B".
        return if (acc2.length == 0) elem2.toString() else acc2 + ", " + elem2
      }
      else -> {
        val acc2 = acc as CoroutineContext
        val elem2 = element as CoroutineContextElement

        // Removing the same key first makes the new element replace any older one.
        val left = acc2.minusKey(elem2.key)
        var result: CoroutineContext = elem2

        if (left != EmptyContext) {
          // Any continuation interceptor is moved to the outermost node, where get finds it first.
          // Adding Y to [X, I] gives [I, [Y, X]].
          val interceptor = left[ContinuationInterceptorKey] as ContinuationInterceptorElement?
          if (interceptor == null) {
            result = CombinedContext(elem2, left)
          } else {
            val left2 = left.minusKey(ContinuationInterceptorKey)
            result = if (left2 == EmptyContext) {
              CombinedContext(interceptor, result)
            } else {
              CombinedContext(interceptor, CombinedContext(elem2, left2))
            }
          }
        }
        return result
      }
    }
  }

  companion object {
    // joiner builds the text of toString, merger folds elements into a context
    @JvmField
    val joiner = FoldFunctions(0)
    @JvmField
    val merger = FoldFunctions(1)
  }
}
