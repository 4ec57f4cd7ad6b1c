/*
 * Builds the ban form: init inflates the layout and styles its controls, and setModel fills them
 * from a ChatBanFormModel. setModel replaces the reasons view, installs a spinner adapter for ban
 * times, copies the room, user and message ids into public fields, and shows block options only
 * for those the model offers. The ban button's listener is handed this view, so these fields and
 * controls are what that listener can reach.
 */
package app.chat.moderation

import app.chat.format.OptionsAdapter
import app.chat.handlers.ViewClickListener
import app.attach.AppUtils
import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.chat.ChatBanFormModel
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.base.RightRadioButton

class BanFormView(context: Context) : LinearLayout(context) {
    val reasonsContainer: LinearLayout
    val timeSpinner: Spinner
    val commentField: EditText
    val fileBlockRow: LinearLayout
    val fileBlockButton: RightRadioButton
    val commBlockButton: RightRadioButton
    /**
     * These ids stay 0 until setModel copies them from the model.
     */
    var roomId = 0
    var userId = 0
    var msgId = 0
    fun setModel(model: ChatBanFormModel) {
        // Clearing first keeps repeated setModel calls from stacking reason views; banReasons and
        // banTime must be non-null, or the !! checks throw.
        reasonsContainer.removeAllViews()
        reasonsContainer.addView(model.banReasons!!.display(context))
        val adapter = OptionsAdapter(this, context, model.banTime!!)
        timeSpinner.adapter = adapter
        roomId = model.roomId
        userId = model.userId
        msgId = model.msgId
        val fileBlock = model.fileBlock
        val commBlock = model.commBlock
        // The block row is shown only when at least one block option is offered
        if (fileBlock != null || commBlock != null) {
            fileBlockRow.visibility = VISIBLE
            // Example: fileBlock set and commBlock null gives a visible row with only the file
            // block button showing.
            if (fileBlock != null) {
                fileBlockButton.visibility = VISIBLE
            } else {
                fileBlockButton.visibility = GONE
            }
            if (commBlock != null) {
                commBlockButton.visibility = VISIBLE
            } else {
                commBlockButton.visibility = GONE
            }
        } else {
            fileBlockRow.visibility = GONE
        }
    } //end method

    init {
        val inflater = LayoutInflater.from(context)
        // Inflation must come first, since each findViewById below looks inside the inflated
        // layout.
        inflater.inflate(R.layout.view_ban_form, this, true)
        reasonsContainer = findViewById(R.id.reasons_container)
        timeSpinner = findViewById(R.id.spinner)
        val screenWidth = SpacesChatsApp.instance!!.resources.displayMetrics.widthPixels
        // The drop-down list spans the full screen width, read from the app's display metrics.
        timeSpinner.dropDownWidth = screenWidth
        commentField = findViewById(R.id.comment_field)
        fileBlockRow = findViewById(R.id.file_block_row)
        fileBlockButton = findViewById<RightRadioButton>(R.id.file_block_button).apply {
            this.checkBox.setButtonDrawable(AppUtils.getDrawable(R.drawable.block_empty_30x30))
            background = AppUtils.getDrawable(R.drawable.white_btn_bg)
        }
        commBlockButton = findViewById<RightRadioButton>(R.id.comm_block_button).apply {
            this.checkBox.setButtonDrawable(AppUtils.getDrawable(R.drawable.block_empty_30x30))
            background = AppUtils.getDrawable(R.drawable.white_btn_bg)
        }
        findViewById<ButtonView>(R.id.ban_button).apply {
            this.applyIconTint(2131099746, false)
            background = AppUtils.getDrawable(R.drawable.txt_btn_bg)
            setOnClickListener(ViewClickListener(17, this@BanFormView))
        }
    }
}
