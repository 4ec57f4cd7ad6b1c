/*
 * A two-state toggle with a text label and a track whose TransitionDrawable background fades
 * between its layers. Tapping the inner container flips the state through setState, then sends the
 * view's id to switchListener with 1 for on or 0 for off. Calling setState directly changes the
 * look without notifying the listener.
 */
package com.alladex.app.cyrinex.views.base

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alladex.app.cyrinex.R
import app.image.ResourceAttrs

class SwitchView : LinearLayout{
    var isOn: Boolean = false
    @JvmField var switchListener: ((Int, Int)->Unit)? = null
    val labelView: TextView
    val trackContainer: LinearLayout

    val onText: String
    val offText: String

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs)
    {
        LayoutInflater.from(this.context).inflate(R.layout.view_leftright_toggler, this, true)

        labelView = findViewById(R.id.stateTextView)

        val all = findViewById<ViewGroup>(R.id.allContainer)

        var background: Drawable? = null

        trackContainer = findViewById(R.id.toggler)
        var toggledOn = ""
        var toggledOff = ""

        if(attrs != null) {
            val a = this.context.obtainStyledAttributes(attrs, ResourceAttrs.switchView)

            // Attribute index 2 is the on text, index 1 the off text, and index 0 an optional
            // background for the whole view; missing strings become empty.
            toggledOn = a.getString(2) ?: ""
            toggledOff = a.getString(1) ?: ""

            background = a.getDrawable(0)

            a.recycle()
        }

        isOn = false
        all.setOnClickListener {
            setState(!isOn)
            switchListener?.invoke(id, if (isOn) 1 else 0)
        }

        background?.let {this.background = background}
        onText = toggledOn
        offText = toggledOff

        // The track's background must be a TransitionDrawable or this cast throws. The state
        // starts off, so the label starts with the off text.
        val transition = trackContainer.background as TransitionDrawable
        if(isOn){
            labelView.text = onText
            transition.startTransition(1)
        }
        else labelView.text = offText
    }

    fun setSwitchListener (onSwitch: ((Int, Int)->Unit)) {
        this.switchListener = onSwitch
    }

    fun setState(selected: Boolean) {
        // A call with the current state returns early, so the transition is never started or
        // reversed twice. Past this check, flipping isOn is the same as setting it to selected.
        if(isOn == selected) return
        val transition = trackContainer.background as TransitionDrawable
        when(selected){
            true -> {
                labelView.text = onText
                transition.startTransition(1)
            }
            else -> {
                labelView.text = offText
                transition.reverseTransition(1)
            }
        }

        isOn = !isOn
    }
}
