package picker

import net.margaritov.preference.colorpicker.ColorPickerView

/** What a ColorPickerView reports its picked colour to. */
typealias ColorChangeListener = ColorPickerView.OnColorChangedListener
