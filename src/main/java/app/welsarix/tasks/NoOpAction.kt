/*
 * Zero-argument function that does nothing for any id. DEFAULT and ALTERNATE are shared instances
 * that differ only in id.
 */
package app.welsarix.tasks

import kotlin.jvm.internal.Lambda

class NoOpAction(arity: Int, val id: Int) : Lambda<Unit>(arity), Function0<Unit> {

    override fun invoke() {
        when (id) {
            0 -> {
                // no-op
            }
            else -> {
                // no-op
            }
        }
    }

    companion object {
        val DEFAULT = NoOpAction(0, 0)
        val ALTERNATE = NoOpAction(0, 1)
    }
}
