package app.chats.async

import android.util.SparseArray

/**
 * Callback that accepts any SparseArray and does nothing.
 */
object SparseArrayNoOpAction : Function1<SparseArray<*>, Unit> {
    override fun invoke(sparseArray: SparseArray<*>) {
    }

    // The one instance under the name the contact list reads it by.
    val instance: SparseArrayNoOpAction
        get() = this
}
