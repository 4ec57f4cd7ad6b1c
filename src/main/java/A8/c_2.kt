package A8

import kotlin.coroutines.Continuation

import kotlin.coroutines.CoroutineContext as j

class c_2(
    completion: Continuation<*>,
    context: j,
    val v: (Any?, Any?) -> Any?,
    val w: Any?
) : B8.c_2(completion as Continuation<Any?>, context) {
    /**
     * u counts resumes: 0 before start, 1 after the block ran, 2 once completed; any further
     * resume throws IllegalStateException.
     */
    var u = 0

    // The first resume runs the block with the receiver and this continuation, the second one only completes
    override fun o(o: Any?): Any? {
        var result = o
        val state = this.u
        if (state != 0) {
            if (state != 1) {
                throw IllegalStateException("This coroutine had already completed")
            }
            this.u = 2
            Y1.h_2.H(result)
        } else {
            this.u = 1
            Y1.h_2.H(result)
            result = v(w, this)
        }
        return result
    }
}
