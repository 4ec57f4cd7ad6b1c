// Stand-in for the Kotlin standard library's internal coroutine bases (kotlin.coroutines.jvm.internal
// RestrictedContinuationImpl and ContinuationImpl) under their generated names h_2 and c_2: a resumable
// body o (invokeSuspend) that A8's started coroutines override.
package B8

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

abstract class h_2(@JvmField val completion: Continuation<Any?>?) {
    abstract fun o(o: Any?): Any?
}

abstract class c_2(completion: Continuation<Any?>?, @JvmField val context: CoroutineContext?) : h_2(completion)
