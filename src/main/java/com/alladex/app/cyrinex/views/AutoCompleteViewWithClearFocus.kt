/*
 * An auto-complete field that drops focus when Back is pressed while the keyboard is open; the key
 * still goes on to normal handling through super.
 */
package com.alladex.app.cyrinex.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent

import androidx.appcompat.widget.AppCompatAutoCompleteTextView as AutoCompleteBase

class AutoCompleteViewWithClearFocus : AutoCompleteBase {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            clearFocus()
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
