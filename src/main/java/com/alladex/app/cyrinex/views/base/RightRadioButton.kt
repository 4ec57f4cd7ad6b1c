/*
 * A single-choice row: a label button shows the title, icon and optional sub-text, and a check box
 * beside it shows the selection. The box ignores touches, so the state changes only through
 * checked or its aliases isChecked and setChecked. Changing it also recolors the label and passes
 * the same state to every linked button that still exists. A click on the label only calls
 * onClick, and that handler decides whether to change checked.
 */
package com.alladex.app.cyrinex.views.base

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatCheckBox
import com.alladex.app.cyrinex.R
import app.image.ResourceAttrs
import app.attach.AppUtils
import java.lang.ref.WeakReference

class RightRadioButton : FrameLayout {

    /**
     * Chooses how the label is colored: tint when true, setTextColorUno when false. The
     * programmatic constructor takes it from isXml; the XML constructor always sets it to false.
     */
    private val compact  :Boolean
    var onClick: ((RightRadioButton, Any?)->Unit)? = null
    val labelButton: ButtonView
    val checkBox: AppCompatCheckBox

    /**
     * Weak references, so linking does not keep the other buttons alive. Cleared entries are
     * skipped when the state is passed on.
     */
    val linkedButtons = ArrayList<WeakReference<RightRadioButton>>()
    var name: String = ""

    /**
     * An action that only needs the box's state: the label's click hands it the current state.
     */
    fun setOnClick(action: (Boolean) -> Any?) {
        onClick = { button, _ -> action(button.checkBox.isChecked) }
    }

    // checked as the call the option lists make.
    fun setChecked(value: Boolean) {
        checked = value
    }

    var checkId: Int
    get() = checkBox.id
    set(v){
        checkBox.id = v
    }


    constructor(context: Context, id: Int, icon: Drawable?, title:String, isXml:Boolean):super(context){
        LayoutInflater.from(context).inflate(R.layout.view_radio_right_button, this, true)
        labelButton = findViewById(R.id.button)
        checkBox = findViewById(R.id.checkBox)

        this.compact = isXml

        setup(id, icon, title)
    }
    constructor(context: Context, attrs: AttributeSet?): super(context,attrs){
        compact= false
        LayoutInflater.from(context).inflate(R.layout.view_radio_right_button, this, true)
        labelButton = findViewById(R.id.button)
        checkBox = findViewById(R.id.checkBox)

        var icon : Drawable? = null
        var title = ""

        if(attrs != null) {
            // Styled attribute index 1 is the title and index 0 the icon. A missing title becomes
            // empty, and the check-box id stays 0.
            val array = context.obtainStyledAttributes(attrs, ResourceAttrs.rightRadioButton)

            title = array.getString(1) ?: ""
            icon = array.getDrawable(0)
            array.recycle()
        }

        setup(0, icon, title)
    }

    fun setup(id:Int, icon:Drawable?, title:String) {

        labelButton.apply{
            setText(title)
            if(compact) applyTextTint(R.color.text_body, true)
            else setTextColorUno(R.color.text_body)
            setIcon(icon)
            setRightPadding(AppUtils.dp(32))
            titleText?.setSingleLine(false)
        }
        .setOnClickListener {
            onClick?.invoke(this, null)
        }

        checkBox.apply{
            // Because the box is neither clickable nor focusable, taps go to the label button and
            // its onClick.
            isClickable = false
            isFocusable = false
            setId(id)
        }
    }

    /**
     * The background goes on the label button once it exists; before that, on this frame.
     */
    @Suppress("SENSELESS_COMPARISON")
    override fun setBackground(background: Drawable) {
        // labelButton is still null while the FrameLayout constructor runs, because the Kotlin
        // field is assigned only after super returns.
        if (labelButton == null) super.setBackground(background)
        else labelButton.setBackground(background)
    }
    fun setSubButton(value: Boolean) {

    }

    fun setSubText(value:String) {
        labelButton.setSubText(value)
    }
    /** The checked state under the name the ACL settings read and set it by. */
    @set:JvmName("assignIsChecked")
    var isChecked: Boolean
        get() = checked
        set(value) { checked = value }

    /**
     * JvmName keeps the JVM setter from clashing with setChecked(Boolean) above; the isChecked
     * setter is renamed for the same reason.
     */
    @set:JvmName("assignChecked")
    var checked : Boolean
    get() = checkBox.isChecked
    set(value){
        checkBox.isChecked = value
        if(checkBox.isChecked){
            labelButton.apply {
                if(!compact) setTextColorUno(R.color.text_title)
                else this.applyTextTint(R.color.text_title, true)
            }
        }
        else{
            labelButton.apply {
                if(!compact) setTextColorUno(R.color.text_body)
                else this.applyTextTint(R.color.text_body, true)
            }
        }
        // Each linked button that still exists takes the same value, then recolors itself and
        // passes the value on to its own links.
        linkedButtons.forEach{
            it.get()?.let{btn->
                btn.checked = value
            }
        }
    }


}
