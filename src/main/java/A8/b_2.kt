package A8

import B8.h_2

import kotlin.coroutines.Continuation

class b_2(
    val t: (Any?, Any?) -> Any?,
    val u: Any?,
    completion: Continuation<*>
) : h_2(completion as Continuation<Any?>) {
    /**
     * s counts resumes: 0 before start, 1 after the block ran, 2 once completed; a resume at 2
     * throws.
     */
    var s = 0

    // The first resume runs the block with the receiver and this continuation, the second one only completes
    override fun o(o: Any?): Any? {
        var result = o
        val state = this.s
        if (state != 0) {
            if (state != 1) {
                throw IllegalStateException("This coroutine had already completed")
            }
            this.s = 2
            Y1.h_2.H(result)
        } else {
            this.s = 1
            Y1.h_2.H(result)
            result = t(u, this)
        }
        return result
    }
}
