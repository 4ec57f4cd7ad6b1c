/*
 * Shows one talk member as a row. setModel fills the avatar, a name line with an online-status
 * icon and optional grant, an info line, last-visit text and a delete button. It also installs two
 * MemberClickListener instances: mode 0 on the row and mode 1 inside the delete button's
 * ConfirmClickListener. The state listener is held through a WeakReference, so the row does not
 * keep it reachable, and MemberClickListener reads it after a delete. modelId is -1 until setModel
 * stores the member's outerId.
 */
package app.contacts

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import app.attach.AppUtils as AppSession
import app.attach.AppUtils
import androidx.core.text.HtmlCompat as HtmlUtils
import app.widgets.ConfirmClickListener
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.mail.TalkMemberModel
import com.alladex.app.cyrinex.views.CorneredImageView
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.base.UpdateDrawableTextView
import java.lang.ref.WeakReference

class MemberView(context: Context) : RelativeLayout(context) {

    private var modelId: Int = -1
    /**
     * Starts as an empty reference, so get() yields null until setStateListener is called.
     */
    var stateListener: WeakReference<MemberStateListener?> = WeakReference(null)
        private set
    private val avatarView: CorneredImageView
    private val nameView: UpdateDrawableTextView
    private val infoView: TextView
    private val lastVisitView: TextView
    private val noVisitView: TextView
    private val deleteButton: ButtonView
    private val inviteLayout: RelativeLayout

    init {
        // Inflating with attachToRoot true makes this layout the parent of the inflated views, so
        // the findViewById calls below search them.
        LayoutInflater.from(context).inflate(2131558711, this, true)
        avatarView = findViewById<CorneredImageView>(R.id.chat_message_date_separator).apply {
            setColorBackground(AppUtils.getColor(2131099708))
        }
        nameView = findViewById(R.id.avatar)
        infoView = findViewById(R.id.chat_photo_split)
        lastVisitView = findViewById(R.id.chat_loaded_number)
        noVisitView = findViewById(R.id.csl_panel)
        deleteButton = findViewById(R.id.btnPayForRepairs)
        inviteLayout = findViewById(R.id.calendar_counters_layout)
    }

    fun getCurrentModelId(): Int = modelId

    fun setModel(model: TalkMemberModel) {
        modelId = model.outerId
        setOnClickListener(MemberClickListener(this, model, 0))

        // With no avatar, the image view is left untouched and keeps whatever size and image it
        // already had.
        model.avatar?.let {
            avatarView.width = AppSession.dpToPx(it.width)
            avatarView.height = AppSession.dpToPx(it.height)
            val url = it.url!!
            AppUtils.loadPlaceholderImage(url, avatarView)
        }

        val onlineStatus = model.onlineStatus!!
        val name = buildString {
            append("<img src=${onlineStatus.currentIcon} alt=\"(S)\" width=\"14\" height=\"14\" />")
            append("\u00A0")
            append(model.name)
            if (!TextUtils.isEmpty(model.grant)) {
                append("\u00A0")
                append(model.grant)
            }
        }
        nameView.text = AppSession.buildText(name, nameView)

        // Priority is invite info (parsed as HTML), then inactive text, then a fixed string; only
        // the inactive case shows inviteLayout.
        if (!TextUtils.isEmpty(model.mailInviteInfo)) {
            infoView.text = HtmlUtils.fromHtml(model.mailInviteInfo!!, 0)
            infoView.setTextColor(AppUtils.getColor(2131100688))
            inviteLayout.visibility = GONE
        } else if (model.isInactive) {
            infoView.text = model.inactiveText()
            infoView.setTextColor(AppUtils.getColor(2131100688))
            inviteLayout.visibility = VISIBLE
        } else {
            infoView.setText(2132018351)
            infoView.setTextColor(AppUtils.getColor(2131100673))
            inviteLayout.visibility = GONE
        }

        // After this block exactly one of lastVisitView and noVisitView is visible.
        if (!TextUtils.isEmpty(model.lastVisit)) {
            lastVisitView.text = model.lastVisit
            lastVisitView.visibility = VISIBLE
            noVisitView.visibility = GONE
        } else {
            noVisitView.setText(2132018116)
            noVisitView.setTextColor(AppUtils.getColor(2131100683))
            lastVisitView.visibility = GONE
            noVisitView.visibility = VISIBLE
        }

        deleteButton.visibility = if (model.canDelete()) VISIBLE else GONE
        // Full-width, wrap-height params placed below the avatar view, handed to
        // ConfirmClickListener together with the delete button.
        val params = LayoutParams(-1, -2).apply {
            addRule(BELOW, R.id.chat_message_date_separator)
        }
        val deleteMsg = HtmlUtils.fromHtml(
            AppUtils.getFormattedString(2132017585, model.getHtml("mName")),
            0
        )
        // Each bind replaces both click listeners, so a reused row acts on the latest model.
        deleteButton.setOnClickListener(
            ConfirmClickListener(
                deleteButton, params, this,
                null, deleteMsg, MemberClickListener(this, model, 1)
            )
        )
        deleteButton.contentDescription = AppUtils.getFormattedString(
            2132017588,
            model.getHtml("mName")
        )
    }

    fun setStateListener(listener: MemberStateListener) {
        stateListener = WeakReference(listener)
    }
}
