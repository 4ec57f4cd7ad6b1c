// Stand-in for the Spectrum colour palette library's selection listener (unserved), under the name
// app.chat.ui.ColorSelectionListener implements.
package selection

interface OnColorSelectedListener {
    fun onColorSelected(color: Int)
}
