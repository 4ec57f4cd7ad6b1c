/*
 * Predicate that matches a sorted model by outerId. All three actionKind branches test the same
 * condition, so the result never depends on actionKind. Null gives false, and a non-null object
 * that is not a SortedModel throws on the cast.
 */
package app.chat.handlers

import com.alladex.app.cyrinex.models.base.SortedModel

class OuterIdMatcher(private val outerId: Int, private val actionKind: Int) : Function1<Any?, Boolean> {
    override fun invoke(obj: Any?): Boolean {
        when (actionKind) {
            0 -> {
                if (obj != null && (obj as SortedModel).outerId == outerId) {
                    return true
                }
            }
            1 -> {
                if (obj != null && (obj as SortedModel).outerId == outerId) {
                    return true
                }
            }
            else -> {
                if (obj != null && (obj as SortedModel).outerId == outerId) {
                    return true
                }
            }
        }
        return false
    }
}
