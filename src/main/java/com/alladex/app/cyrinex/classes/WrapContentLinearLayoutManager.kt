package com.alladex.app.cyrinex.classes

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A [LinearLayoutManager] that logs an [IndexOutOfBoundsException] thrown while laying out
 * its children instead of crashing.
 */
class WrapContentLinearLayoutManager
(orientation: Int) : LinearLayoutManager(null, orientation, false) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // The exception ends this layout pass and is only logged, so rows may be missing or out of
        // date until the next layout.
        try {
            super.onLayoutChildren(recycler, state)
        } catch (iooe: IndexOutOfBoundsException) {
            Log.e("ERROR", "meet a IOOBE in RecyclerView " + Log.getStackTraceString(iooe))
        }

    }

    // The mail list's name for its row count: less one, its last row, which it keeps in view (as the chat list does with itemCount).
    fun lastVisiblePosition(): Int = itemCount

}
