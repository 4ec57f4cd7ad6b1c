/*
 * Edit text whose drawable state includes state_error whenever getError() returns non-empty text.
 */
package com.alladex.app.cyrinex.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatEditText as EditorView
import com.alladex.app.cyrinex.R

class ErrorEditText : EditorView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}




    /**
     * Evaluated whenever the drawable state is rebuilt. One extra slot is reserved for the merged
     * error state.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (error != null && error.length > 0) {
            View.mergeDrawableStates(drawableState, ERROR_STATE)
        }
        return drawableState
    }


    companion object {
        private val ERROR_STATE = intArrayOf(R.attr.state_error)
    }
}
