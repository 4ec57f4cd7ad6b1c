package app.chat.ui

import picker.ColorChangeListener
import selection.OnColorSelectedListener

class ColorSelectionListener(val dialog: ColorPickerDialog) :
    OnColorSelectedListener,
    ColorChangeListener {

    /**
     * Leaves the picker untouched for both palette and picker events, while still clearing the
     * palette checks.
     */
    override fun onColorSelected(color: Int) {
        ColorPickerDialog.applyColor(dialog, color, skipPicker = true)
    }

}
