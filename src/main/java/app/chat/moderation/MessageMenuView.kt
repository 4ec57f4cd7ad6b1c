/*
 * Builds the content of the per-message menu popup from one ChatMessageModel. init inflates the
 * layout, tints each button icon, then sets every button's visibility from the model's URLs and
 * flags, so an action button appears only when the model carries a non-empty URL for it. The
 * buttons are public so ChatMenuClickListener can attach listeners after construction; nothing
 * here reacts to taps.
 */
package app.chat.moderation

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.views.base.ButtonView

class MessageMenuView(context: Context, model: ChatMessageModel) : LinearLayout(context) {
    val userLink: ButtonView
    val writeToUser: ButtonView
    val answerPrivate: ButtonView
    val addToBlackList: ButtonView
    val deleteFromBlackList: ButtonView
    val hideAttaches: ButtonView
    val revealAttaches: ButtonView
    val complainModer: ButtonView
    val name: String
    val additional: String?
    init {
        LayoutInflater.from(context).inflate(R.layout.view_chat_menu_popup, this, true)
        // The name button alone gets the date text color, a true tint flag, no margins and a
        // leading view; every other button uses the hint color with false.
        userLink = findViewById<ButtonView>(R.id.name_button).apply {
            applyIconTint(R.color.date_text_color, true)
            applyMargins(false)
            showLeadingView()
        }
        val menuAdditionalText: TextView = findViewById(R.id.menu_additional_text)
        writeToUser = findViewById<ButtonView>(R.id.write_to_user_button).apply {
            applyIconTint(R.color.main_text_hint, false)
        }
        answerPrivate = findViewById<ButtonView>(R.id.answer_privately_button).apply {
            applyIconTint(R.color.main_text_hint, false)
        }
        addToBlackList = findViewById<ButtonView>(R.id.add_to_black_list_button).apply {
            applyIconTint(R.color.main_text_hint, false)
        }
        deleteFromBlackList = findViewById<ButtonView>(R.id.delete_from_black_list_button).apply {
            applyIconTint(R.color.main_text_hint, false)
        }
        hideAttaches = findViewById<ButtonView>(R.id.hide_attaches_button).apply {
            applyIconTint(R.color.main_text_hint, false)
        }
        revealAttaches = findViewById<ButtonView>(R.id.reveal_attaches_button).apply {
            applyIconTint(R.color.main_text_hint, false)
        }
        complainModer = findViewById<ButtonView>(R.id.complain_to_moder_button).apply {
            applyIconTint(R.color.main_text_hint, false)
        }
        name = model.fullName
        additional = model.additional
        userLink.setText(name)
        // TextUtils.isEmpty treats null and empty alike, so a null additional hides the extra
        // line.
        if (!TextUtils.isEmpty(additional)) {
            menuAdditionalText.text = additional
            menuAdditionalText.visibility = VISIBLE
        } else {
            menuAdditionalText.visibility = GONE
        }
        if (!TextUtils.isEmpty(model.privateAnswerUrl)) {
            answerPrivate.visibility = VISIBLE
        } else {
            answerPrivate.visibility = GONE
        }
        // With no blacklist URL both buttons are hidden; otherwise exactly one shows, delete when
        // inMyBlacklist is true and add when it is false.
        if (!TextUtils.isEmpty(model.addToBlacklistUrl)) {
            if (model.inMyBlacklist) {
                addToBlackList.visibility = GONE
                deleteFromBlackList.visibility = VISIBLE
            } else {
                addToBlackList.visibility = VISIBLE
                deleteFromBlackList.visibility = GONE
            }
        } else {
            addToBlackList.visibility = GONE
            deleteFromBlackList.visibility = GONE
        }
        // hiddenAttaches makes these two checks exclusive, so at most one of hide and reveal
        // shows; for example, hiddenAttaches true with both URLs set shows only reveal.
        if (!model.hiddenAttaches && !TextUtils.isEmpty(model.hideAttachesURL)) {
            hideAttaches.visibility = VISIBLE
        } else {
            hideAttaches.visibility = GONE
        }
        if (model.hiddenAttaches && !TextUtils.isEmpty(model.revealAttachesURL)) {
            revealAttaches.visibility = VISIBLE
        } else {
            revealAttaches.visibility = GONE
        }
        // Visibility is set explicitly in both branches, so the result does not depend on the
        // layout's defaults.
        if (!TextUtils.isEmpty(model.callModerUrl)) {
            complainModer.visibility = VISIBLE
        } else {
            complainModer.visibility = GONE
        }
    } //end init
}
