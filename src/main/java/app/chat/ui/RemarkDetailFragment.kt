/*
 * Dialog that shows one moderation remark held in remarkInfo, which must be set before the dialog
 * is shown; if it is null, only the title is filled in. While the view exists, the fragment
 * listens on ListenerRegistry for event 62 (remark deleted) and event 63 (remark edited). Both are
 * registered at the start of onCreateView and removed in onDestroyView, and each event is ignored
 * unless its id equals the remark's remarkId. An edit writes the new values into the model, and
 * reload() and the update helpers redraw the time, status, delete time and edit links from that
 * model.
 */
package app.chat.ui

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import fragments.BaseDialogFragment as BaseFragment
import app.chat.handlers.ViewClickListener
import app.mail.MailCallback
import app.dispatch.DispatchRunnable
import app.glue.MediaViewerActivity
import app.attach.AppUtils as AppResources
import app.attach.AppUtils
import app.attach.EventListener
import app.attach.ListenerRegistry
import com.google.android.flexbox.FlexboxLayout
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.LinkModel
import com.alladex.app.cyrinex.models.remark.RemarkInfoModel
import com.alladex.app.cyrinex.views.author.AuthorUserView
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.base.UpdateDrawableTextView
import com.alladex.app.cyrinex.views.index.MainPageTitleView
import cz.msebera.android.httpclient.util.TextUtils

class RemarkDetailFragment : BaseFragment(), EventListener {

    var remarkInfo: RemarkInfoModel? = null
    var statusView: TextView? = null
    var deleteTimeView: TextView? = null
    var timeView: TextView? = null
    var editLinksLayout: FlexboxLayout? = null

    /**
     * isShowing is a process-wide flag; this class only resets it to false when the dialog's view
     * is destroyed.
     */
    companion object {
        @JvmField
        var isShowing = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registration happens before the null check below, so the unregister calls in
        // onDestroyView always have a matching registration.
        ListenerRegistry.addListener(this, 62)
        ListenerRegistry.addListener(this, 63)
        val dialogView = inflater.inflate(R.layout.remark_view, null, false)
        val titleView = dialogView.findViewById<MainPageTitleView>(R.id.remark_title_view)
        titleView.setTitle(AppResources.getString2(R.string.remark_info))
        val model = remarkInfo
        if (model == null) {
            return dialogView
        }
        // The status and delete-time views are stored before their update methods run, because
        // both methods return early while their view field is null.
        statusView = dialogView.findViewById<TextView>(R.id.status_view)
        updateStatus()
        deleteTimeView = dialogView.findViewById<TextView>(R.id.delete_time_view)
        updateDeleteTime()
        val moderator = model.user
        if (moderator != null) {
            val userView = dialogView.findViewById<AuthorUserView>(R.id.user_view)
            userView.setTextSize(R.dimen.text_size_medium_large)
            userView.setModel(moderator)
        }
        val timeLabel = dialogView.findViewById<TextView>(R.id.time_label)
        timeLabel.setText(model.remarkCreateTime)
        val remarkText = dialogView.findViewById<UpdateDrawableTextView>(R.id.remark_data)
        remarkText.setMovementMethod(LinkMovementMethod.getInstance())
        remarkText.setText(
            AppUtils.buildText(
                model.data,
                remarkText,
                false,
                false,
                MailCallback(1, this),
                28
            )
        )
        val reviewer = model.moderator
        if (reviewer != null) {
            val moderatorView = dialogView.findViewById<AuthorUserView>(R.id.moderator_view)
            moderatorView.setTextSize(R.dimen.text_size_medium_large)
            moderatorView.setModel(reviewer)
        }
        val timeView = dialogView.findViewById<TextView>(R.id.remark_time_label)
        timeView.setText(model.remarkTime)
        this.timeView = timeView
        // The edit-links label and layout are shown only when editTimeLinks has entries; otherwise
        // editLinksLayout stays null and later refreshes add nothing.
        val editHistory = model.editTimeLinks
        if (!editHistory.isEmpty()) {
            val linksLabel = dialogView.findViewById<TextView>(R.id.edition_links_label)
            linksLabel.setVisibility(View.VISIBLE)
            val linksLayout = dialogView.findViewById<FlexboxLayout>(R.id.edition_links_layout)
            // 1 is FlexWrap.WRAP, so the link buttons flow onto further rows.
            linksLayout.setFlexWrap(1)
            linksLayout.setVisibility(View.VISIBLE)
            editLinksLayout = linksLayout
            refreshEditLinks()
        }
        val moderatorReason = dialogView.findViewById<TextView>(R.id.reason)
        moderatorReason.setText(model.reason)
        val moderatorComment = dialogView.findViewById<UpdateDrawableTextView>(R.id.comment)
        moderatorComment.setMovementMethod(LinkMovementMethod.getInstance())
        moderatorComment.setText(
            AppUtils.buildText(
                model.comment,
                moderatorComment,
                false,
                false,
                null as (() -> Unit)?,
                60
            )
        )
        val removeButton = dialogView.findViewById<ButtonView>(R.id.delete_completely_btn)
        // The delete button is shown only when the remark has a deleteLink, and its click goes to
        // ViewClickListener with code 24 and the model.
        val link = model.deleteLink
        if (link != null) {
            removeButton.applyIconTint(R.color.link_button_active, false)
            removeButton.setOnClickListener(ViewClickListener(24, model))
            removeButton.setVisibility(View.VISIBLE)
        } else {
            removeButton.setVisibility(View.GONE)
        }
        return dialogView
    }

    override fun onDestroyView() {
        ListenerRegistry.unregisterKey(this, 62)
        ListenerRegistry.unregisterKey(this, 63)
        super.onDestroyView()
        isShowing = false
    }

    /**
     * Event arguments are read by position and cast directly, so a wrong type or a short args
     * array throws. For event 62, args[0] is the deleted remark's id.
     */
    override fun onEvent(event: Int, vararg args: Any?) {
        when (event) {
            62 -> {
                val delId = args[0] as Int
                val model = remarkInfo
                if (model != null && delId == model.remarkId) {
                    // The success message needs a MediaViewerActivity host, but the dialog is dismissed
                    // either way.
                    val activity = this.activity
                    var context: MediaViewerActivity? = null
                    if (activity is MediaViewerActivity) {
                        context = activity
                    }
                    if (context != null) {
                        val msg = AppResources.getString2(R.string.remark_delete_successfully)
                        context.showMessageWithLink(
                            -1,
                            msg,
                            ""
                        )
                    }
                    dismiss()
                }
            }
            // For event 63 the args are, in order: remark id, new remark time, new edit-link list,
            // active flag and delete time left. The values are written into remarkInfo itself, so
            // any other holder of that model sees them too. The model is then posted with code 29
            // through DispatchRunnable instead of the views being redrawn here.
            63 -> {
                val editId = args[0] as Int
                val editTime = args[1] as String
                val editLinks = args[2] as ArrayList<LinkModel>
                val active = args[3] as Boolean
                val deleteTimeLeft = args[4] as String
                val model = remarkInfo
                if (model != null && editId == model.remarkId) {
                    val model = remarkInfo
                    if (model != null) {
                        model.remarkTime = editTime
                        model.editTimeLinks = editLinks
                        model.active = active
                        model.deleteTimeLeft = deleteTimeLeft
                        AppResources.postToMainThread(
                            DispatchRunnable(this, 29, model)
                        )
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the edit-link row from scratch: existing children are removed, then each LinkModel
     * is rendered with display(). Results that are ButtonViews get the active tint, the squircle
     * background and a LinkClickListener, and any other view is added unstyled. Three links give
     * three children.
     */
    fun refreshEditLinks() {
        editLinksLayout?.removeAllViews()
        val model = remarkInfo
        if (model == null) return
        val links = model.editTimeLinks
        var i = 0
        val size = links.size
        while (i < size) {
            val link = links[i]
            val layout = editLinksLayout
            if (layout != null) {
                val context = AppResources.resolveContext(context)
                val view = link.display(context)
                val button = view as? ButtonView
                button?.let {
                    it.applyIconTint(R.color.link_button_active, false)
                    view.setBackground(AppResources.getDrawable(R.drawable.wave_squircle_bg_3))
                    val callback = LinkClickListener(link, 2)
                    view.setOnClickListener(callback)
                }
                layout.addView(view)
            }
            i++
        }
    }

    /** Shows the remark's current time, status, delete time and edit links again. */
    fun reload() {
        timeView?.text = remarkInfo?.remarkTime
        updateStatus()
        updateDeleteTime()
        refreshEditLinks()
    }

    /**
     * Active remarks get the link_active colour and the remark_active text; inactive ones get the
     * grey colour and the remark_inactive text. Nothing happens until both the view and the model
     * exist.
     */
    fun updateStatus() {
        val statusLabel = statusView ?: return
        val remarkModel = remarkInfo ?: return
        val textRes: Int
        if (remarkModel.active) {
            val green = AppResources.getColor(R.color.link_active)
            statusLabel.setTextColor(green)
            textRes = R.string.remark_active
        } else {
            val gray = AppResources.getColor(R.color.text_color_grey)
            statusLabel.setTextColor(gray)
            textRes = R.string.remark_inactive
        }
        statusLabel.setText(AppResources.getString2(textRes))
    }

    /**
     * A null or empty deleteTimeLeft shows the fixed remark_delete_time_remov text. Otherwise the
     * value is formatted into remark_delete_time and the result is parsed as HTML (mode 0,
     * legacy), so markup in that string renders.
     */
    fun updateDeleteTime() {
        val label = deleteTimeView ?: return
        val remarkModel = remarkInfo ?: return
        val text = if (TextUtils.isEmpty(remarkModel.deleteTimeLeft)) {
            AppResources.getString2(R.string.remark_delete_time_remov)
        } else {
            val formatted = AppResources.getFormattedString(
                R.string.remark_delete_time,
                remarkModel.deleteTimeLeft
            )
            Html.fromHtml(formatted, 0)
        }
        label.setText(text)
    }
}
