// The Kotlin standard library's coroutine-context types under the names that app.coroutines2 (a copy of
// kotlin.coroutines' CombinedContext and EmptyCoroutineContext) uses, plus a stand-in for its private
// serialized form (CombinedContext.Serialized).
package app.coroutines2

import java.io.Serializable
import kotlin.coroutines.ContinuationInterceptor

typealias CoroutineContext = kotlin.coroutines.CoroutineContext
typealias CoroutineContextElement = kotlin.coroutines.CoroutineContext.Element
typealias CoroutineContextKey<E> = kotlin.coroutines.CoroutineContext.Key<E>
typealias ContinuationInterceptorElement = ContinuationInterceptor

@JvmField
val ContinuationInterceptorKey = ContinuationInterceptor.Key

// A context written as the flat array of its elements; reading it back folds them together again
class SerializedContext(private val elements: Array<CoroutineContext?>) : Serializable {
    private fun readResolve(): Any =
        elements.fold(kotlin.coroutines.EmptyCoroutineContext as CoroutineContext) { acc, element -> acc + element!! }
}
