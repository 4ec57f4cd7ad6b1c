/*
 * Radio-style group of options. Clicking an option view deselects every option view and selects
 * the clicked one. value reports the value of the first selected option, or null when options are
 * null, empty or none is selected.
 */
package attachments

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

class SingleChoiceGroup : LinearLayout, View.OnClickListener {
    lateinit var container: LinearLayout
    private var label: TextView? = null

    /** The label shown above the options (set by the screen that builds the group). */
    var labelView: TextView
        get() = label!!
        set(value) {
            label = value
        }
    var options: Array<OptionItem>? = null
    val value: String?
        get() {
            if (options != null) {
                if (options!!.isNotEmpty()) {
                    for (optionItem in options!!) {
                        if (optionItem.view.isSelected) {
                            return optionItem.value
                        }
                    }
                }
            }
            return null
        }

    constructor(context: Context) : super(context)


    override fun onClick(view: View) {
        // options must be set before any click reaches here.
        for (optionItem in options!!) {
            optionItem.view.isSelected = false
        }
        view.isSelected = true
        val tag = view.tag
        if (tag is OptionItem) {
            val optionItem2 = tag
        }
    }
}
