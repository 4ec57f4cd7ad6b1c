/*
 * Dialog fragment for picking a colour three ways: a preset palette, a free colour picker view and
 * a hex text field, with a preview swatch above them. Every input funnels into applyColor, which
 * redraws the preview and then updates the other inputs, and the skip flags keep the input that
 * started a change from being written back to. The dialog watches its own text field, and palette
 * and picker events arrive through two ColorSelectionListener instances. The positive button hands
 * off to ViewClickListener with code 19 and this dialog.
 */
package app.chat.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import app.attach.AppUtils
import app.chat.handlers.ViewClickListener
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.palette.SpectrumPalette
import com.alladex.app.cyrinex.views.FormatPanelView
import com.alladex.app.cyrinex.views.base.ButtonView
import dialogs.AlertDialogBuilder
import fragments.BaseDialogFragment
import java.util.Locale
import net.margaritov.preference.colorpicker.ColorPickerView

class ColorPickerDialog : BaseDialogFragment(),
    TextWatcher {

    var preview: TextView? = null
    var colorPicker: ColorPickerView? = null
    var palette: SpectrumPalette? = null
    var inputText: EditText? = null

    /**
     * Key into FormatPanelView.labelResIds (the title), read from the "type" argument.
     */
    var type: Int = 0
    // The type under the name the colour result is posted with.
    val dialogType: Int
        get() = type

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        // Empty text is ignored; otherwise the whole text goes to Color.parseColor, and applyColor
        // runs with skipText so the field being typed into is not rewritten under the cursor. Text
        // that does not parse, such as a half-typed "#FF", leaves everything as it was.
        if (s.isNotEmpty()) {
            try {
                applyColor(this, Color.parseColor(s.toString()), skipText = true)
            } catch (ignored: IllegalArgumentException) {
                // the typed text is not a valid color (yet)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (createdDialog == null) updateDialog(false, false)

        // Defaults to 1 when absent. The title lookup below is forced with !!, so an unmapped
        // type throws.
        type = requireArguments().getInt("type", 1)
        val builder = AlertDialogBuilder(requireContext(), R.style.GlobalBrandDialog_Plain)

        val inflater = LayoutInflater.from(requireActivity())
        val container = inflater.inflate(R.layout.color_picker_popup, null, false)

        // The 28 preset swatches are parsed from one space-separated string of #AARRGGBB values,
        // all with alpha FF.
        palette = container.findViewById<SpectrumPalette>(R.id.preset_colors).apply {
            setColors(
                ("#FF90CAF9 #FF80DEEA #FFA5D6A7 #FFFFF59D #FFFFCC80 #FFFFAB91 #FFCE93D8 #FF2196F3" +
                    " #FF00BCD4 #FF4CAF50 #FFFFEB3B #FFFF9800 #FFF44336 #FF9C27B0 #FF1565C0" +
                    " #FF00838F #FF2E7D32 #FFF9A825 #FFEF6C00 #FFC62828 #FF6A1B9A #FFECF0F1" +
                    " #FFCFD8DC #FFB0BEC5 #FF97A6B0 #FF546E7A #FF44565E #FF3A474C")
                    .split(" ")
                    .map { Color.parseColor(it) }
                    .toIntArray()
            )

            // Adapts outline to screen density
            setOutlineWidth(AppUtils.dpToPxInt(1))
            // Palette taps go through applyColor with skipPalette.
            setOnColorSelectedListener(ColorSelectionListener(this@ColorPickerDialog, true))
        }

        preview = container.findViewById<TextView>(R.id.preview_selected_color)

        inputText = container.findViewById<EditText>(R.id.hex_code).apply {
            addTextChangedListener(this@ColorPickerDialog)
        }

        // On a first build colorPicker is still null at this point, so this first applyColor only
        // sets the preview and text field, and the block below seeds the picker with the same
        // colour itself.
        applyColor(this, SpacesChatsApp.getColor(R.color.g_lime))

        colorPicker = container.findViewById<ColorPickerView>(R.id.color_picker_view).apply {
            b(SpacesChatsApp.getColor(R.color.g_lime))
            setOnColorChangedListener(ColorSelectionListener(this@ColorPickerDialog))
        }

        // No field stores the chosen colour; it lives in the preview, picker and text field when
        // the positive button is pressed.
        val positiveButton = container.findViewById<ButtonView>(R.id.dialog_positive)!!
        positiveButton.applyIconTint(R.color.g_green_inverse, false)
        positiveButton.setOnClickListener(ViewClickListener(19, this))

        val dialogBuilder = builder.setView(container)
        dialogBuilder.setTitle(
            FormatPanelView.labelResIds[type]!!
        )

        return dialogBuilder.create()
    }

    companion object {

        /**
         * The colour becomes "#RRGGBB", is parsed back for the preview, then goes to the picker,
         * clears the palette checks and rewrites the text field, each step unless its skip flag is
         * set. Because the hex drops alpha, 0x80FF0000 is shown and pushed as "#FF0000", which is
         * opaque.
         */
        fun applyColor(
            dialog: ColorPickerDialog, color: Int,
            skipPicker: Boolean = false, skipPalette: Boolean = false, skipText: Boolean = false
        ) {
            val hex = toHexColor(color).also {
                dialog.preview?.background = ColorDrawable(Color.parseColor(it))
            }

            if (!skipPicker) {
                dialog.colorPicker?.b(Color.parseColor(hex))
            }

            // Clearing the checks on any non-palette change means a swatch stays checked only
            // while the current colour came from tapping it.
            if (!skipPalette) {
                dialog.palette?.let { palette ->
                    palette.colorViews.forEach {
                        it.setChecked(false)
                    }
                }
            }

            if (!skipText) {
                // The dialog's own text is no typed colour: its watcher is off while it is set, so
                // it does not clear the palette's check again.
                dialog.inputText?.removeTextChangedListener(dialog)
                dialog.inputText?.setText(hex)
                dialog.inputText?.addTextChangedListener(dialog)
            }
        }

        /**
         * Relies on toHexString giving eight digits, so the first two are alpha: 0xFF2196F3 gives
         * "ff2196f3", then "FF2196F3", then "#2196F3".
         */
        fun toHexColor(color: Int): String {
            // drops the alpha byte: "#RRGGBB"
            return "#" + Integer.toHexString(color).uppercase(Locale.ROOT).substring(2)
        }

    }
}
