package app.chat.ui

import picker.ColorChangeListener
import selection.OnColorSelectedListener

class ColorSelectionListener(val dialog: ColorPickerDialog, val fromPalette: Boolean = false) :
    OnColorSelectedListener,
    ColorChangeListener {

    /**
     * Leaves the source of the event untouched: a palette tap moves the picker and keeps the tapped
     * swatch checked, a picker event clears the palette checks and leaves the picker.
     */
    override fun onColorSelected(color: Int) {
        ColorPickerDialog.applyColor(dialog, color, skipPicker = !fromPalette, skipPalette = fromPalette)
    }

}
