/*
 * Compares two values through a wrapped two-argument function when kind is 0, or through a Scorer
 * for any other kind.
 */
package app.images

import kotlin.jvm.functions.Function2
import ranking.Scorer

class FunctionComparator(@JvmField val kind: Int, @JvmField val delegate: Any?) : kotlin.Comparator<Any?> {
    override fun compare(left: Any?, right: Any?): Int {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val function = delegate as Function2<Any?, Any?, Any?>
                // The function's result must be a Number, and its integer value becomes the
                // comparison result.
                return (function.invoke(left, right) as Number).toInt()
            }
            else -> {
                // Higher scores sort first.
                val scorer = delegate as Scorer
                return scorer.score(right) - scorer.score(left)
            }
        }
    }
}
