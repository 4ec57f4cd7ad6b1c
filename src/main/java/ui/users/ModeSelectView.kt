/*
 * Builds a collapsible picker for choosing between a short and a full display mode. A toggle
 * button flips `modeChecked`, which rotates the chevron and shows or hides `modeContainer`.
 * `setModel` stores the model's short flag and sets the toggle icon to match. It then rebuilds the
 * container with two radio rows, id 1 for short and id 0 for full, and hands each row a
 * `LambdaCallback` that carries this view, the row's triple and the model.
 */
package ui.users

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.chat.handlers.LambdaCallback
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.user.ShortModeModel
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.base.RightRadioButton

class ModeSelectView(context: Context) : LinearLayout(context) {

    lateinit var modeContainer : LinearLayout
    private lateinit var toggleButton : ButtonView

    var onModeSelected : ((Int) -> Unit)? = null
    var modeChecked = false
    var shortMode   = false

    // The same state under the names the mode callback (LambdaCallback kind 2) uses.
    var isExpanded: Boolean by this::modeChecked
    @set:JvmName("assignShortMode")
    var isShortMode: Boolean by this::shortMode
    val modeButton: ButtonView
        get() = toggleButton

    init {
        LayoutInflater.from(context).inflate(R.layout.view_mode_select, this, true)
        modeContainer = findViewById(R.id.mode_select_container)
        toggleButton  = findViewById<ButtonView>(R.id.tb_short_mode).apply {
            applyIconTint(R.color.on_background, false)
            setRightIcon(R.drawable.ic_chevron_down_dark)
            // Each tap flips `modeChecked`. From false, the first tap rotates the chevron to 180
            // and shows the container, and a second tap rotates it back to 0 and hides it.
            setOnClickListener {
                (!modeChecked).let {
                    modeChecked = it
                    val degree = if (modeChecked) 180f else 0f
                    rightIconView?.animate()?.rotation(degree)?.start()
                    modeContainer.visibility = if (it) View.VISIBLE else View.GONE
                }
            }
        }
    }

    fun setModel(model : ShortModeModel) {
        // `shortMode` must be set before the loop below, because the loop reads it to decide which
        // row starts checked.
        shortMode = model.short
        toggleButton.setIcon(
            if (model.short)
                R.drawable.ic_list_2_dark
            else
                R.drawable.ic_photo_2_dark
        )
        // The old rows are removed first so that calling setModel again replaces them rather than
        // appending a second pair.
        modeContainer.removeAllViews()
        val modes =
            arrayListOf(
                Triple(1,
                    R.drawable.ic_list_2_dark,
                    SpacesChatsApp.resHelper.getString(R.string.short_short)),
                Triple(0,
                    R.drawable.ic_photo_2_dark,
                    SpacesChatsApp.resHelper.getString(R.string.full_full))
            )
        for (m in modes) {
            val button = RightRadioButton(
                context, m.first,
                SpacesChatsApp.resHelper.getDrawable(m.second),
                m.third, false
            ).apply {
                setOnClick(LambdaCallback(this@ModeSelectView, m, model, 2))
                // The row id is mapped to a boolean by `m.first > 0`. When `shortMode` is true,
                // only the row with id 1 is checked. When it is false, only the row with id 0 is
                // checked.
                if ((m.first > 0) == shortMode)
                    setChecked(true)
                layoutParams =  LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            modeContainer.addView(button)
        }

    }
}
