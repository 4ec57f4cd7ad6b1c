/*
 * A row view for a directory link: setModel shows the model's icon and name in views that must be
 * assigned beforehand. A tap opens the model's url through ViewClickListener kind 0.
 */
package app.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.attach.AppUtils
import com.alladex.app.cyrinex.models.files.dir.DirInlineModel
import java.io.IOException

class DirInlineView : LinearLayout {
    lateinit var iconView: AppCompatImageView
    lateinit var titleView: TextView

    constructor(context: Context?) : super(context)

    @SuppressLint("SetTextI18n")
    fun setModel(model: DirInlineModel) {
        val icon = iconView
        // An IOException while reading the drawable is only printed, and the title and click
        // listener are still set.
        try {
            icon.setImageDrawable(model.iconDrawable)
            val layoutParams: LinearLayout.LayoutParams
            // An iconSize of 0 or less keeps the icon's current layout params. Otherwise the icon
            // becomes square, e.g. 24 dp converted to pixels for both width and height.
            if (model.iconSize > 0) {
                layoutParams = LinearLayout.LayoutParams(
                        AppUtils.dpToPxInt(model.iconSize),
                        AppUtils.dpToPxInt(model.iconSize)
                )
                layoutParams.gravity = 16
                icon.setLayoutParams(layoutParams)
            }
        } catch (ioException: IOException) {
            ioException.printStackTrace()
        }
        val titleView = titleView
        titleView.text = model.name
        this.setOnClickListener(ViewClickListener(0, model))
    }
}
