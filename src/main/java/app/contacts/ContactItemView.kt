package app.contacts

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.attach.AppUtils
import app.mail.convert.ContactStateListener
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.views.CorneredImageView
import com.alladex.app.cyrinex.views.base.RoundCountView
import com.alladex.app.cyrinex.views.base.UpdateDrawableTextView
import drawables.DrawableFactory

/**
 * List row for one contact. It registers as a state listener on the contact set through setModel.
 */
class ContactItemView(context: Context) : RelativeLayout(context), ContactStateListener {
    @JvmField var contact: ContactModel? = null
    @JvmField val messageView: UpdateDrawableTextView
    @JvmField val attachmentView: TextView

    @JvmField val containerLayout: RelativeLayout
    @JvmField val avatarView: CorneredImageView
    @JvmField val authorContainer: LinearLayout
    @JvmField val authorWidgetContainer: LinearLayout
    @JvmField val incomingTimeView: TextView
    @JvmField val outgoingTimeView: TextView
    @JvmField val backgroundLayout: LinearLayout
    @JvmField var lastMessage: MessageModel? = null
    @JvmField val unreadCountView: RoundCountView
    @JvmField var lastMessageReceived: Boolean = false
    @JvmField var hasUnread: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_contact_item, this, true)

        containerLayout = findViewById(R.id.contactItem)
        avatarView = findViewById(R.id.contactAvatar)
        avatarView.setColorBackground(SpacesChatsApp.resHelper.getColor(R.color.avatar_background))
        authorContainer = findViewById(R.id.authorContainer)
        authorWidgetContainer = findViewById(R.id.authorWidgetContainer)
        incomingTimeView = findViewById(R.id.incomingTime)
        outgoingTimeView = findViewById(R.id.outgoingTime)
        messageView = findViewById(R.id.messageSummary)
        attachmentView = findViewById(R.id.attachmentsInfo)

        // mutate() stops the colour filter from changing other users of the same cached drawable.
        val linkIco = SpacesChatsApp.resHelper.getDrawable(R.drawable.ic_attach).mutate()
        linkIco.setBounds(0, 0, AppUtils.dpToPxInt(16), AppUtils.dpToPxInt(16))
        linkIco.colorFilter = PorterDuffColorFilter(SpacesChatsApp.resHelper.getColor(R.color.date_time_text_color), PorterDuff.Mode.SRC_IN)
        attachmentView.setCompoundDrawables(linkIco, null, null, null)

        backgroundLayout = findViewById(R.id.backgroundLayout)
        unreadCountView = findViewById(R.id.unreadCount)

        // Initialize Icon Cache
        if (defaultIcon == null) {
            val ico = SpacesChatsApp.resHelper.getDrawable(R.drawable.ic_checkbox_checked)
            ico.setBounds(0, 0, iconSize, iconSize)
            defaultIcon = ico
        }
    }

    /**
     * contact must be set first, or the !! throws. setModel registers the listener and then calls
     * this.
     */
    fun bindContact() {
        this.lastMessage = contact!!.lastMessage
        // A contact with no last message counts as received.
        this.lastMessageReceived = this.lastMessage == null || lastMessage!!.isReceived
        // Example: newCnt 2 is unread whatever the message flags. With newCnt 0, only an unread
        // message that was not received counts.
        this.hasUnread = if (lastMessage != null) {
            if (contact!!.newCnt > 0) true else lastMessage!!.isUnread && !lastMessageReceived
        } else {
            false
        }

        avatarView.tag = contact
        if (contact!!.avatarModel != null) {
            // When avatarModel exists, its url must be non-null.
            SpacesChatsApp.resHelper.loadPlaceholderImage(contact!!.avatarModel!!.url!!, this.avatarView)
        }

        // Incoming time is for received, non-talk contacts, including ones with no message.
        // Outgoing time with an icon is for non-system messages. Otherwise both are hidden.
        if (lastMessageReceived && contact != null && !contact!!.isTalk()) {
            incomingTimeView.text = AppUtils.formatTimestamp(contact!!.mtime)
            incomingTimeView.visibility = View.VISIBLE
            outgoingTimeView.visibility = View.GONE
        } else if (lastMessage != null && !lastMessage!!.isSystem) {
            outgoingTimeView.text = AppUtils.formatTimestamp(contact!!.mtime)
            incomingTimeView.visibility = View.GONE
            outgoingTimeView.visibility = View.VISIBLE

            val checkMark = SpacesChatsApp.resHelper.getDrawable(R.drawable.ic_attach).mutate()
            checkMark.setBounds(0, 0, AppUtils.dpToPxInt(16), AppUtils.dpToPxInt(16))
            checkMark.colorFilter = PorterDuffColorFilter(SpacesChatsApp.resHelper.getColor(R.color.date_time_text_color), PorterDuff.Mode.SRC_IN)
            outgoingTimeView.setCompoundDrawables(checkMark, null, null, null)
        } else {
            incomingTimeView.visibility = View.GONE
            outgoingTimeView.visibility = View.GONE
        }

        // Precedence is talkName, then author, then external address. If none apply, the container
        // keeps whatever views it already held.
        if (!TextUtils.isEmpty(if (contact != null) contact!!.talkName else null)) {
            authorContainer.removeAllViews()

            val builtInAuthorView = TextView(context)
            builtInAuthorView.text = contact!!.talkName!!
            val authorIcon = SpacesChatsApp.resHelper.getDrawable(R.drawable.ic_notifications_enabled).mutate()
            authorIcon.setBounds(0, 0, AppUtils.dpToPxInt(16), AppUtils.dpToPxInt(16))
            authorIcon.colorFilter = PorterDuffColorFilter(SpacesChatsApp.resHelper.getColor(R.color.date_time_text_color), PorterDuff.Mode.SRC_IN)
            builtInAuthorView.setCompoundDrawables(authorIcon, null, null, null)
            builtInAuthorView.compoundDrawablePadding = AppUtils.dpToPxInt(4)
            builtInAuthorView.setTextColor(SpacesChatsApp.resHelper.getColor(R.color.date_time_text_color))
            val params = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            params.setMargins(AppUtils.dpToPxInt(4), 0, 0, 0)
            authorContainer.addView(builtInAuthorView, params)
        } else if (contact != null && contact!!.author != null) {
            authorContainer.removeAllViews()
            val customAuthorView = contact!!.author!!.display(context)
            isFocusable = false
            isClickable = false
            authorContainer.addView(customAuthorView)
        } else if (contact != null && contact!!.isExternal) {
            authorContainer.removeAllViews()
            val externalAuthorView = TextView(context)
            externalAuthorView.text = contact!!.textAddr!!
            externalAuthorView.setTypeface(null, Typeface.BOLD)
            authorContainer.addView(externalAuthorView)
        }

        if (lastMessage != null) {
            // The widget row appears only for talk contacts whose last message carries an author
            // or author widget.
            if (contact != null && contact!!.isTalk() && (lastMessage?.contact?.authorWidget != null || lastMessage?.contact?.author != null)) {
                authorWidgetContainer.removeAllViews()
                // The author takes precedence over the author widget
                val builtInAuthorView2 = (if (lastMessage?.contact?.author != null) lastMessage?.contact?.author else lastMessage?.contact?.authorWidget)!!.display(context)
                isFocusable = false
                isClickable = false
                authorWidgetContainer.addView(builtInAuthorView2)
                authorWidgetContainer.visibility = View.VISIBLE
                // Drops the icon that the outgoing-time branch above may have set.
                outgoingTimeView.setCompoundDrawables(null, null, null, null)
            } else {
                authorWidgetContainer.visibility = View.GONE
            }

            // Attachment info replaces the summary only when the message has no text.
            if (!TextUtils.isEmpty(lastMessage?.attachmentsInfo)) {
                if (TextUtils.isEmpty(lastMessage?.text)) {
                    attachmentView.text = lastMessage?.attachmentsInfo
                    messageView.visibility = View.GONE
                    attachmentView.visibility = View.VISIBLE
                } else {
                    messageView.visibility = View.VISIBLE
                    attachmentView.visibility = View.GONE
                }
            } else {
                messageView.visibility = View.VISIBLE
                attachmentView.visibility = View.GONE
            }
        } else {
            authorWidgetContainer.visibility = View.GONE
            messageView.visibility = View.VISIBLE
            attachmentView.visibility = View.GONE
        }

        // Cleared now so text from an earlier binding is not shown before ContactSummaryUpdater
        // posts the new summary.
        messageView.text = ""

        SpacesChatsApp.resHelper.runOnUiThread(ContactSummaryUpdater(this, 0))

        // An unread sent message gets the unread background with a 4dp left inset. An unread
        // received message gets a pressed-state selector. Read items get the defaults.
        if (hasUnread) {
            if (!lastMessageReceived) {
                backgroundLayout.background = SpacesChatsApp.resHelper.getDrawable(R.color.contact_item_layout_bg_unread)
                backgroundLayout.setPadding(AppUtils.dpToPxInt(4), 0, 0, 0)
                containerLayout.background = SpacesChatsApp.resHelper.getDrawable(R.drawable.contact_item_bg)
            } else {
                backgroundLayout.background = SpacesChatsApp.resHelper.getDrawable(R.color.contact_item_layout_bg)
                backgroundLayout.setPadding(0, 0, 0, 0)
                val compatBg = DrawableFactory.createDrawable(R.color.unread_item_color, R.color.unread_item_background, 3, 0, 0, 0, false)
                val compatFg = DrawableFactory.createDrawable(R.color.unread_item_color, R.color.selected_item_color, 3, 0, 0, 0, false)

                val selectorDrawable = StateListDrawable()
                selectorDrawable.addState(intArrayOf(android.R.attr.state_pressed), compatFg)
                // StateListDrawable uses the first matching state. The empty set matches every
                // state, so it must stay after the pressed entry.
                selectorDrawable.addState(intArrayOf(), compatBg)

                containerLayout.background = selectorDrawable
            }
        } else {
            backgroundLayout.background = SpacesChatsApp.resHelper.getDrawable(R.color.contact_item_layout_bg)
            backgroundLayout.setPadding(0, 0, 0, 0)
            containerLayout.background = SpacesChatsApp.resHelper.getDrawable(R.drawable.contact_item_bg)
        }

        // The badge shows newCnt only when it is positive.
        if (contact!!.newCnt > 0) {
            unreadCountView.setValue(contact!!.newCnt)
            unreadCountView.visibility = View.VISIBLE
        } else {
            unreadCountView.visibility = View.GONE
        }
    }

    fun getAvatarView(): ImageView {
        return avatarView
    }

    /**
     * Unregister from the old contact first, or its changes would keep rebinding this view after
     * reuse.
     */
    fun setModel(model: ContactModel) {
        if (contact != null) {
            contact!!.removeOnContactStateChangedListener(this)
        }
        contact = model
        model.addOnContactStateChangedListener(this)
        bindContact()
    }

    companion object {
        /**
         * Converted once when the class loads. It is not recomputed if density changes.
         */
        @JvmField val iconSize = AppUtils.dpToPxInt(14)
        @JvmField var defaultIcon: Drawable? = null
    }
}
