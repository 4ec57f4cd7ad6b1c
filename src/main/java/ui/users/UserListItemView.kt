/*
 * Binds a user list model into an inflated row showing the avatar, name widget, online or
 * last-visit line, chat room or extra text, click listener, and a row of equal-width buttons.
 * `setModel` hides `actionButton` on every bind, so `showActionButton` must be called after
 * `setModel` to reveal it with a red-tinted gear. `setModel` also replaces the row's click
 * listener, so a listener from `setClickAction` survives only if it is set after binding.
 * Background changes are forwarded to the inner root and info layouts instead of this view.
 */
package ui.users

import app.attach.AppUtils
import app.chat.handlers.ActionClickListener
import app.ui.views.ViewClickListener
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.user.UserListItemModel
import com.alladex.app.cyrinex.views.CorneredImageView
import com.alladex.app.cyrinex.views.base.ButtonView

class UserListItemView(context: Context) : RelativeLayout(context) {

    private lateinit var root : RelativeLayout
    private lateinit var avatarView: CorneredImageView
    private lateinit var onlineLabel : TextView
    private lateinit var nameContainer: LinearLayout
    private lateinit var chatRoomLabel: TextView
    private lateinit var lastVisitLabel: TextView
    lateinit var actionButton: ButtonView
    private lateinit var buttonsContainer: LinearLayout
    private lateinit var infoLayout : ConstraintLayout

    init {
        LayoutInflater.from(context).inflate(R.layout.view_user_list_element, this, true)
        root = findViewById(R.id.root)
        avatarView =
            findViewById<CorneredImageView>(R.id.user_item_photo).apply {
                setColorBackground(SpacesChatsApp.resHelper.getColor(R.color.background_invert))
            }
        onlineLabel = findViewById(R.id.online_label)
        nameContainer = findViewById(R.id.ll_user_name)
        chatRoomLabel = findViewById(R.id.chat_room_label)
        lastVisitLabel = findViewById(R.id.last_visit_label)
        actionButton = findViewById(R.id.action_button)
        buttonsContainer = findViewById(R.id.profile_buttons_container)
        infoLayout = findViewById(R.id.info_layout)
    }

    /**
     * Shows the action button with the gear drawable tinted red through SRC_IN, which keeps the
     * icon's shape and replaces its colour.
     */
    fun showActionButton() {
        actionButton.apply {
            visibility = View.VISIBLE
            val buttonDrawable = SpacesChatsApp.resHelper.getDrawable(R.drawable.ic_gear_dark)
            val colorFilter = PorterDuffColorFilter(
                SpacesChatsApp.resHelper.getColor(R.color.accent_red),
                PorterDuff.Mode.SRC_IN
            )
            buttonDrawable.colorFilter = colorFilter
            setIcon(buttonDrawable)
        }
    }

    /**
     * The drawable is applied to both inner layouts, and this outer view's own background is left
     * unchanged.
     */
    override fun setBackground(drawable: Drawable) {
        root.setBackground(drawable)
        infoLayout.setBackground(drawable)
    }

    /**
     * Uses the same listener slot as setModel, so whichever of the two runs last decides what a
     * tap does.
     */
    fun setClickAction(clickListener: View.OnClickListener) {
        setOnClickListener(clickListener)
    }

    @SuppressLint("SetTextI18n")
    fun setModel(model: UserListItemModel) {
        // The action button is hidden on every bind, so a reused row never keeps a button that was
        // shown for an earlier model.
        actionButton.visibility = View.GONE
        // When the model has no avatar, the avatar view keeps whatever it showed before. The
        // model's width and height are in dp and are converted to pixels.
        model.avatar?.apply {
            avatarView.apply {
                setWidth(AppUtils.dpToPx(model.avatar!!.width.toFloat()))
                setHeight(AppUtils.dpToPx(model.avatar!!.height.toFloat()))
                SpacesChatsApp.resHelper.loadPlaceholderImage(model.avatar!!.url!!, this)
            }
        }
        nameContainer.apply {
            removeAllViews()
            addView(model.nameWidget.display(context))
        }
        // An online user gets the online label and the last-visit line is hidden. An offline user
        // gets the last-visit line only when `lastVisit` is non-empty, and otherwise neither line
        // is shown.
        if (model.isOnline) {
            onlineLabel.apply {
                text = SpacesChatsApp.resHelper.getString(R.string.on_line)
                visibility = View.VISIBLE
            }
            lastVisitLabel.visibility = View.GONE
        } else {
            onlineLabel.visibility = View.GONE
            if (!model.lastVisit.isNullOrEmpty()) {
                model.run {
                    // A gender of 0 picks the masculine prefix, and any other value picks the
                    // feminine one. For example, gender 1 yields the feminine prefix, a space,
                    // then `lastVisit`.
                    lastVisitLabel.text = "${
                    SpacesChatsApp.resHelper.getString(
                        if (gender == 0)
                            R.string.last_visit_masc
                        else
                            R.string.last_visit_fem
                    )} ${lastVisit}"
                    lastVisitLabel.visibility = View.VISIBLE
               }
            } else
                lastVisitLabel.visibility = View.GONE
        }
        // A non-empty chat room always takes precedence and is shown as HTML. Otherwise the
        // `additional` text is shown, but only when `noInfo` is false and `additional` is
        // non-empty.
        if (!model.chatRoom.isNullOrEmpty()) {
            val chatRoomText :Spanned = HtmlCompat.fromHtml(
                SpacesChatsApp.resHelper.getFormattedString(R.string.has_in_chat_1,model.chatRoom),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
            chatRoomLabel.apply {
                text = chatRoomText
                visibility = View.VISIBLE
            }
        } else if (model.noInfo || model.additional.isNullOrEmpty())
            chatRoomLabel.visibility = View.GONE
        else {
            val additional : CharSequence? = model.additional
            chatRoomLabel.apply {
                text = additional
                visibility = View.VISIBLE
            }
        }
        // If either `znayko` or `lawless` is true, an `ActionClickListener` with code 8 is used.
        // Otherwise a `ViewClickListener` with code 4 and the model is used. A null
        // `chatRoomState` makes both checks false, so it falls to the second branch.
        setOnClickListener (
            if (model.chatRoomState?.znayko == true || model.chatRoomState?.lawless == true)
                ActionClickListener(8)
            else
                ViewClickListener(
                    4,
                    model
                )

        )
        // models rules button
        if (model.alongButtons.isNotEmpty()) {
            // The container is cleared only when there are new buttons. With an empty list it is
            // just hidden, and its old children stay attached.
            buttonsContainer.removeAllViews()
            for (buttonModel in model.alongButtons) {
                val button = buttonModel.display(context)
                (button as? ButtonView)?.apply {
                    applyIconTint(R.color.text_invert, false)
                    setBackground(R.drawable.button_red_selectable)
                }
                // Each button gets width 0 and weight 1, so the row is split evenly. For example,
                // three buttons each take a third.
                buttonsContainer.addView(
                    button,
                    LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        weight = 1f
                    }
                )
            }
            buttonsContainer.visibility = View.VISIBLE
        } else
            buttonsContainer.visibility = View.GONE
    }

    companion object {
        @JvmStatic
        fun noopClick(view : View) {

        }
    }
}
