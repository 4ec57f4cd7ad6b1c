// Stand-in for Material's text field end-icon delegates under generated names: the clear-text
// delegate (c_2), whose icon shows while the field has text, and the dropdown delegate (i_2), which
// tracks focus and whether its popup shows. Only their own focus listener reaches them
// (ToggleFocusListener kinds 1 and 2).
package g5

/** Clear-text end icon: u() is whether the field has text, t() shows or hides the icon. */
class c_2 {
    @JvmField var hasText = false
    @JvmField var iconVisible = false

    fun u(): Boolean = hasText

    fun t(visible: Boolean) {
        iconVisible = visible
    }
}

/** Dropdown end icon: l is whether the field has focus, m whether the popup was just dismissed. */
class i_2 {
    @JvmField var l = false
    @JvmField var m = false
    @JvmField var checked = false
    @JvmField var iconActivated = false

    /** Refreshes the icon's activated state from the focus. */
    fun q() {
        iconActivated = l
    }

    fun t(isChecked: Boolean) {
        checked = isChecked
    }
}
