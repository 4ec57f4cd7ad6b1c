/*
 * Shows a file icon and its full name, and sends clicks to a ViewClickListener built from the
 * model.
 */
package app.chat.attach

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.chat.handlers.ViewClickListener
import com.alladex.app.cyrinex.models.files.FileInlineModel
import java.io.IOException

class FileInlineView : LinearLayout {
    /**
     * Neither view is assigned here; both must be set before setModel runs, or reading them
     * throws.
     */
    lateinit var nameView: TextView
    lateinit var iconView: AppCompatImageView

    constructor(context: Context?) : super(context)

    @SuppressLint("SetTextI18n")
    fun setModel(model: FileInlineModel) {
        // An IOException while loading the icon is only logged, so the name and click listener are
        // still set.
        try {
            iconView.setImageDrawable(model.iconDrawable)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        nameView.text = "${model.name}.${model.ext}"
        setOnClickListener(ViewClickListener(28, model))
    }
}
