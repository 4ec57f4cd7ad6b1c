package app.chat.format

import android.view.View
import android.widget.Toast
import com.alladex.app.cyrinex.views.FormatPanelView

/**
 * The format panel's plain buttons: the code fixed at construction picks the markup that the
 * panel puts around the composer's selection (FormatPanelView.wrapSelection), or, for code 1, the
 * panel's enter mode.
 */
class FormatButtonListener(private val panel: FormatPanelView, private val code: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (code) {
            // The enter mode flips between the two labelled modes (1 multiline, 2 single line) and
            // the panel's own input field follows it.
            1 -> {
                panel.mode = if (panel.mode == 1) 2 else 1
                panel.inputField.isSingleLine = panel.mode == 2
                FormatPanelView.labelResIds[panel.mode]?.let {
                    Toast.makeText(v.context, it, Toast.LENGTH_SHORT).show()
                }
            }
            // The smiley button puts a plain smiley at the caret.
            11 -> panel.insertText(":)")
            // Redo puts the markup of the last wrapping button around the selection again.
            12 -> panel.lastTag?.let { panel.wrapSelection(it, null) }
            else -> tags[code]?.let {
                panel.lastTag = it
                panel.wrapSelection(it, null)
            }
        }
    }

    companion object {
        /** The tag each wrapping button's code puts around the selection. */
        val tags = mapOf(
            0 to "quote",
            2 to "rainbow",
            3 to "b",
            4 to "i",
            5 to "u",
            6 to "s",
            7 to "spoiler",
            8 to "sup",
            9 to "sub",
            10 to "mono",
            13 to "video",
            14 to "file",
            15 to "music"
        )
    }
}
