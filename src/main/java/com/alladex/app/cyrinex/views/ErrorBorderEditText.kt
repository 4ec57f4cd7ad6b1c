/*
 * Edit text that adds the custom state_error drawable state while hasError is true, so state-list
 * drawables can style the error case.
 */
package com.alladex.app.cyrinex.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatEditText as EditorView
import com.alladex.app.cyrinex.R

class ErrorBorderEditText : EditorView {
    private var hasError: Boolean = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}




    /**
     * One extra slot is requested so the merged error state fits in the array.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (hasError) {
            View.mergeDrawableStates(drawableState, ERROR_STATE)
        }
        return drawableState
    }

    fun getHasError(): Boolean {
        return hasError
    }

    /**
     * Rebuilds the drawable state so drawables react at once, instead of waiting for the next
     * state change.
     */
    fun setHasError(mHasError: Boolean) {
        this.hasError = mHasError
        refreshDrawableState()
    }

    companion object {
        private val ERROR_STATE = intArrayOf(R.attr.state_error)
    }
}
