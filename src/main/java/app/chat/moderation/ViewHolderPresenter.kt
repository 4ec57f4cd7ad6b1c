package app.chat.moderation

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.chat.ZagsRecordModel

/**
 * One record of the ZAGS journal: its registration date, then the husband and the wife, each as
 * the user row that their model displays. The journal list shows it as a row; a new record opens
 * in a dialog whose cancel button runs the action handed to setAdditionalDenyAction.
 */
class ViewHolderPresenter(context: Context) : LinearLayout(context) {

    private val cancelButton = Button(context).apply {
        setText(R.string.cancel)
        visibility = View.GONE
    }

    /**
     * The record's picture slot, holding the placeholder; app.dispatch.DispatchRunnable kind 17
     * puts the placeholder back (no app code posts that kind, so the slot is not laid out).
     */
    @JvmField
    val imageView = ImageView(context).apply { setImageDrawable(placeholderDrawable) }

    init {
        orientation = VERTICAL
    }

    fun setModel(model: ZagsRecordModel) {
        removeAllViews()
        addView(TextView(context).apply { text = model.regDateStr })
        addPartner(R.string.zags_partner_husband, model.heWidget?.display(context))
        addPartner(R.string.zags_partner_wife, model.sheWidget?.display(context))
        addView(cancelButton)
    }

    private fun addPartner(label: Int, row: View?) {
        addView(TextView(context).apply { setText(label) })
        if (row != null) addView(row)
    }

    /** Shows the cancel button, which runs [action] when pressed. */
    fun setAdditionalDenyAction(action: View.OnClickListener?) {
        cancelButton.setOnClickListener(action)
        cancelButton.visibility = if (action != null) View.VISIBLE else View.GONE
    }

    companion object {
        /** Loaded once and shared by every record, as the file picker's thumbnails do. */
        val placeholderDrawable: Drawable by lazy { SpacesChatsApp.getDrawable(R.drawable.no_image) }
    }
}
