/*
 * Edit text that drops focus when Back is pressed before the input method handles it. It carries a
 * symbol limit and a weakly held counter view, and gets a SwitchableTextWatcher and a
 * SwitchableTouchListener at creation.
 */
package com.alladex.app.cyrinex.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.TextView
import app.chat.format.SwitchableTextWatcher
import app.chat.format.SwitchableTouchListener
import androidx.appcompat.widget.AppCompatEditText as EditorView
import java.lang.ref.WeakReference

@SuppressLint("ClickableViewAccessibility")
class EditTextWithClearFocus(context: Context, attrs: AttributeSet?) :
    EditorView(
        context, attrs
    ) {

    @JvmField var maxSymbols = 0
    @JvmField var symbolCounter: WeakReference<TextView?> = WeakReference(null)


    init {
        addTextChangedListener(SwitchableTextWatcher(this, 0))
        setOnTouchListener(SwitchableTouchListener(0, this))
    }


    /**
     * Runs before the input method consumes Back, so focus clears even while the keyboard is up.
     * The event still goes to super.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            clearFocus()
        }
        return super.onKeyPreIme(keyCode, event)
    }

    fun getMaxSymbols(): Int {
        return maxSymbols
    }

    fun setMaxSymbols(maxSymbols: Int) {
        this.maxSymbols = maxSymbols
    }

    fun getSymbolCounter(): WeakReference<TextView?> {
        return symbolCounter
    }

    /**
     * Writes "0/limit" using the current maxSymbols, so set the limit first. The counter may
     * already be collected, in which case get() returns null and the text step is skipped.
     */
    fun setSymbolCounter(counterView: WeakReference<TextView?>) {
        val tv = counterView.get()

            tv?.text = "0/$maxSymbols"

        this.symbolCounter = counterView
    }


    companion object {
        private const val DEFAULT_MAX_SYMBOLS = 0
    }
}
