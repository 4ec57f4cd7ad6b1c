/*
 * Zero-argument function whose invoke returns without doing anything for every id; the companion
 * holds three shared instances.
 */
package app.attach

import kotlin.jvm.internal.Lambda

class NoOpAction(arity: Int, val id: Int) : Lambda<Unit>(arity), Function0<Unit> {
    override fun invoke() {
        when (id) {
            0, 1, 2 -> return
            else -> return
        }
    }

    companion object {
        val NOOP_FIRST = NoOpAction(0, 0)
        val NOOP_SECOND = NoOpAction(0, 1)
        val NOOP_THIRD = NoOpAction(0, 2)
    }
}
