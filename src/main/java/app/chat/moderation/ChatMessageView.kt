/*
 * Binds one ChatMessageModel into a chat row built from base_chat_message_item. The init block
 * inflates the layout once and caches every child view. setModel then does the work on each bind:
 * it paints the bubble, picks the system, received or sent header, and rewrites the layout rules
 * of the message container. It also toggles the attachment, winner, room and hidden-attachment
 * sections. Because the same view can be bound again with another model, setModel sets each
 * visibility and layout rule in both branches of a condition. hideActionButton is used by the
 * received and sent paths to leave an empty slot under which privateIcon and messageContainer are
 * placed.
 */
package app.chat.moderation

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import attachments.AttachmentsWrapper
import app.chat.callbacks.TextActionSpan
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.views.CorneredImageView
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.base.TextWithCaption
import com.alladex.app.cyrinex.views.base.UpdateDrawableTextView
import drawables.DrawableFactory
import app.chat.handlers.ViewClickListener
import androidx.core.text.HtmlCompat as HtmlUtils
import transfer.ChatModelTransfer
import app.attach.AppUtils
import java.io.IOException

class ChatMessageView(mContext: Context) : LinearLayout(mContext) {
    private val bubble: RelativeLayout
    private val receivedContainer: RelativeLayout
    private val statusIcon: AppCompatImageView
    private val nameView: TextView
    private val countryIcon: AppCompatImageView
    private val dateView: TextView
    private val actionButton: ButtonView
    private val sentContainer: RelativeLayout
    private val sentStatusIcon: AppCompatImageView
    private val sentNameView: TextView
    private val sentCountryIcon: AppCompatImageView
    private val sentDateView: TextView
    private val roomNameView: TextView
    private val hiddenAttachesView: TextView
    private val privateIcon: AppCompatImageView
    private val messageView: UpdateDrawableTextView
    /**
     * Public, unlike the other children; on each bind with attachments, setModel empties it and
     * adds exactly one AttachmentsWrapper.
     */
    val attachmentsLayout: LinearLayout
    private val messageContainer: LinearLayout
    private val winnerLayout: LinearLayout
    private val winnerAvatar: CorneredImageView
    private val winnerStatusIcon: AppCompatImageView
    private val winnerNameView: TextView
    private val winnerFlagIcon: AppCompatImageView
    private val winnerAnswersView: TextWithCaption
    private val winnerEarnedView: TextWithCaption
    private val winnerEarnedTotalView: TextWithCaption
    var chatTransfer: ChatModelTransfer? = null

    // Keeps a small invisible placeholder in the action button's place
    fun hideActionButton() {
        // INVISIBLE keeps the button in layout, so views placed BELOW R.id.actionButton still sit
        // under a real slot.
        actionButton.visibility = INVISIBLE
        val rightMargin: Int = AppUtils.dpToPxInt(8)
        val buttonHeight: Int = AppUtils.dpToPxInt(36)
        // The value named rightMargin becomes the width of the slot, and buttonHeight its height.
        val layoutParams = RelativeLayout.LayoutParams(
            rightMargin,
            buttonHeight
        )
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        // New params replace the WRAP_CONTENT size set when the button was last shown, while
        // keeping the same top-right rules so the slot sits where the button would.
        actionButton.layoutParams = layoutParams
    }

    /**
     * The suppression covers setText calls with built strings such as winnerAnswerCnt.toString().
     */
    @SuppressLint("SetTextI18n")
    fun setModel(model: ChatMessageModel) {
        // The message container is shown when any of its parts has content
        var messageVisible = true
        // The sender name is used as the accessibility description for every message type.
        bubble.contentDescription = model.name
        if (model.system) {
            bubble.background = ColorDrawable(SpacesChatsApp.getColor(R.color.message_system_bg))
            receivedContainer.visibility = GONE
            sentContainer.visibility = GONE
            actionButton.visibility = GONE
            privateIcon.visibility = GONE
            // The resource string gets name and preparedText as format arguments, and the result
            // is parsed as HTML with flags 0 (legacy mode), so markup in them is rendered.
            messageView.text =
                HtmlUtils.fromHtml(
                    SpacesChatsApp.getFormattedString(R.string.chat_msg_system, model.name, model.preparedText),
                    0
                )
            messageView.setTextColor(SpacesChatsApp.getColor(R.color.text))
            // messageVisible stays true on this path, so the container is shown.
            messageView.visibility = VISIBLE
            // Sender headers are GONE for system messages. BELOW, LEFT_OF and RIGHT_OF are removed so the
            // container is not positioned against hidden views, because rules left by an earlier
            // bind would otherwise still apply.
            val layoutParams = messageContainer.layoutParams as RelativeLayout.LayoutParams
            // With no header above it, the text is centered vertically in the bubble.
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            layoutParams.removeRule(RelativeLayout.BELOW)
            layoutParams.removeRule(RelativeLayout.LEFT_OF)
            layoutParams.removeRule(RelativeLayout.RIGHT_OF)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            messageContainer.layoutParams = layoutParams
        } else {
            // Each sub-branch below assigns this before it is applied to messageContainer after
            // the branches.
            var layoutParams: RelativeLayout.LayoutParams
            if (model.isReceived()) {
                // For dstType 2 the colour depends on privateMessage; for any other value it
                // depends on znayko.
                if (model.dstType == 2) {
                    if (model.privateMessage) {
                        bubble.background =
                            ColorDrawable(SpacesChatsApp.getColor(R.color.message_received_room_bg_w))
                    } else {
                        bubble.background = ColorDrawable(SpacesChatsApp.getColor(R.color.message_received_bg_w))
                    }
                } else {
                    if (model.znayko) {
                        bubble.background = ColorDrawable(SpacesChatsApp.getColor(R.color.message_znayko_bg))
                    } else {
                        bubble.background = ColorDrawable(SpacesChatsApp.getColor(R.color.message_received_bg))
                    }
                }
                receivedContainer.visibility = VISIBLE
                sentContainer.visibility = GONE
                // The menu button is offered only when notInChat is false, znayko is false and
                // roomName is empty; otherwise hideActionButton leaves an empty slot.
                if (model.notInChat || model.znayko || !TextUtils.isEmpty(model.roomName)) {
                    hideActionButton()
                } else {
                    // The listener holds this view and the current model, so it is replaced on
                    // every bind.
                    actionButton.setOnClickListener(
                        ChatMenuClickListener(
                            this,
                            model
                        )
                    )
                    actionButton.visibility = VISIBLE
                    // Fresh WRAP_CONTENT params undo the fixed 8dp by 36dp size that
                    // hideActionButton may have set on an earlier bind.
                    layoutParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    actionButton.layoutParams = layoutParams
                }
                // onlineStatus is asserted with !!, so a model without it throws
                // NullPointerException here.
                SpacesChatsApp.loadPlaceholderImage(model.onlineStatus!!.currentIcon, statusIcon)
                nameView.text = model.name
                // Setting the listener again on every bind makes taps refer to the current model.
                nameView.setOnClickListener(
                    ViewClickListener(
                        18,
                        model
                    )
                )
                if (model.country != null) {
                    // An IOException is only printed; the icon is still made VISIBLE and keeps
                    // whatever drawable it held before.
                    try {
                        countryIcon.setImageDrawable(model.country!!.iconDrawable)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    countryIcon.visibility = VISIBLE
                } else {
                    countryIcon.visibility = GONE
                }
                dateView.text = model.date
                if (model.privateMessage) {
                    privateIcon.visibility = VISIBLE
                } else {
                    privateIcon.visibility = GONE
                }
                // privateIcon is always placed below the action button slot, whether it is shown
                // or not.
                layoutParams = privateIcon.layoutParams as RelativeLayout.LayoutParams
                layoutParams.addRule(RelativeLayout.BELOW, R.id.actionButton)
                privateIcon.layoutParams = layoutParams
                layoutParams =
                    messageContainer.layoutParams as RelativeLayout.LayoutParams
                // Without the private icon the text starts at the left edge. With it, the text
                // sits right of the icon, and ALIGN_PARENT_LEFT is removed so the two horizontal
                // rules do not pull against each other.
                if (!model.privateMessage) {
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.actionButton)
                    layoutParams.removeRule(RelativeLayout.RIGHT_OF)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                } else {
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.actionButton)
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.privateIcon)
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }
            } else {
                // Own messages never get a menu button, only the empty slot.
                hideActionButton()
                bubble.background = ColorDrawable(SpacesChatsApp.getColor(R.color.message_sent_bg))
                receivedContainer.visibility = GONE
                sentContainer.visibility = VISIBLE
                SpacesChatsApp.loadPlaceholderImage(model.onlineStatus!!.currentIcon, sentStatusIcon)
                sentNameView.text = model.name
                if (model.country != null) {
                    try {
                        sentCountryIcon.setImageDrawable(model.country!!.iconDrawable)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    sentCountryIcon.visibility = VISIBLE
                } else {
                    sentCountryIcon.visibility = GONE
                }
                sentDateView.text = model.date
                hideActionButton()
                if (model.privateMessage) {
                    privateIcon.visibility = VISIBLE
                } else {
                    privateIcon.visibility = GONE
                }
                // Same placement as the received branch, so both kinds of sender share one message
                // column.
                layoutParams = privateIcon.layoutParams as RelativeLayout.LayoutParams
                layoutParams.addRule(RelativeLayout.BELOW, R.id.actionButton)
                privateIcon.layoutParams = layoutParams
                layoutParams =
                    messageContainer.layoutParams as RelativeLayout.LayoutParams
                if (!model.privateMessage) {
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.actionButton)
                    layoutParams.removeRule(RelativeLayout.RIGHT_OF)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                } else {
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.actionButton)
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.privateIcon)
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }
            }
            // Applies the params chosen by the sender branch; the system path applied its own
            // inside its branch.
            messageContainer.layoutParams = layoutParams
            // message is asserted non-null and turned into display text by buildText, which is
            // also given messageView.
            val attachText: CharSequence = AppUtils.buildText(model.message!!, messageView)
            // Text is hidden only when both parts are empty. For example, empty text with dstName
            // "X" still shows "X, ".
            if (TextUtils.isEmpty(attachText) && TextUtils.isEmpty(model.dstName)) {
                messageView.visibility = GONE
                messageVisible = false
            } else {
                // TextUtils.concat keeps any spans in attachText, which plain string joining would
                // drop.
                messageView.text = TextUtils.concat(
                    if (!TextUtils.isEmpty(model.dstName)) model.dstName + ", " else "",
                    attachText
                )
                messageView.setTextColor(SpacesChatsApp.getColor(R.color.text_gray))
                messageView.visibility = VISIBLE
            }
        }
        // attachments is asserted non-null on every path, the system path included.
        if (model.attachments!!.size > 0) {
            attachmentsLayout.visibility = VISIBLE
            // Clearing first keeps a single wrapper after repeated binds.
            attachmentsLayout.removeAllViews()
            val attachmentsWrapper: AttachmentsWrapper =
                model.getAttachmentsView(context)
            // The wrapper is detached first because ViewGroup.addView throws IllegalStateException
            // for a child that already has a parent.
            AppUtils.removeFromParent(attachmentsWrapper)
            attachmentsLayout.addView(attachmentsWrapper)
        } else {
            attachmentsLayout.visibility = GONE
        }
        // The winner card needs both znayko and a non-empty winnerName.
        if (model.znayko && !TextUtils.isEmpty(model.winnerName)) {
            if (model.winnerAvatar != null) {
                // The model gives the avatar size in dp, which is converted to pixels before the
                // image loads.
                winnerAvatar.setWidth(AppUtils.dpToPx(model.winnerAvatar!!.width))
                winnerAvatar.setHeight(AppUtils.dpToPx(model.winnerAvatar!!.height))
                SpacesChatsApp.loadPlaceholderImage(model.winnerAvatar!!.url!!, winnerAvatar)
            }
            SpacesChatsApp.loadPlaceholderImage(model.winnerOnlineStatus!!.currentIcon, winnerStatusIcon)
            winnerNameView.setText(model.winnerName)
            // The flag is shown only when winnerCountryShortName is non-empty; an IOException from
            // winnerFlag is only printed.
            if (!TextUtils.isEmpty(model.winnerCountryShortName)) {
                try {
                    winnerFlagIcon.setImageDrawable(model.winnerFlag())
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                winnerFlagIcon.visibility = VISIBLE
            } else {
                winnerFlagIcon.visibility = GONE
            }
            winnerAnswersView.text = model.winnerAnswerCnt.toString()
            winnerEarnedView.text = model.winnerEarnedCoNaN!!
            winnerEarnedTotalView.text = model.winnerEarnedTotalCoNaN!!
            winnerLayout.visibility = VISIBLE
            // This forces the container visible, so the card shows even when the message text was
            // hidden above.
            messageVisible = true
        } else {
            winnerLayout.visibility = GONE
        }
        if (!TextUtils.isEmpty(model.roomName)) {
            val roomLabel: String = SpacesChatsApp.getAppString(R.string.chat_msg_room)
            // If the label were "Room:" and roomName "Lobby", text is "Room: «Lobby»". The span
            // runs from 5 to 13 and covers " «Lobby»", space and guillemets included.
            val text: String = "$roomLabel «${model.roomName}»"
            val spannableString = SpannableString(text)
            val roomSpan = TextActionSpan(
                this,
                3,
                model
            )
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is later inserted at
            // its ends.
            spannableString.setSpan(
                roomSpan,
                roomLabel.length,
                text.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Taps on the span are delivered because init set LinkMovementMethod on this view.
            roomNameView.text = spannableString
            roomNameView.visibility = VISIBLE
            messageVisible = true
        } else {
            roomNameView.visibility = GONE
        }
        // This block must run after the attachments block: it hides attachmentsLayout again and
        // shows a tap target in its place.
        if (model.hiddenAttaches) {
            hiddenAttachesView.setOnClickListener(
                ChatMenuClickListener(
                    model,
                    this
                )
            )
            hiddenAttachesView.visibility = VISIBLE
            attachmentsLayout.visibility = GONE
            messageVisible = true
        } else {
            hiddenAttachesView.visibility = GONE
        }
        // The result of all sections above decides whether the whole container is shown.
        if (messageVisible) {
            messageContainer.visibility = VISIBLE
        } else {
            messageContainer.visibility = GONE
        }
    }

    companion object {
        const val ZERO: Int = 0
    }

    /**
     * Inflating with attachToRoot true makes the layout's children children of this LinearLayout.
     * Each lookup result is stored in a non-null property, so a missing id fails while the view is
     * being built.
     */
    init {
        LayoutInflater.from(mContext).inflate(R.layout.base_chat_message_item, this, true)
        bubble = findViewById<RelativeLayout>(R.id.bubble).apply {
            // Every path of setModel replaces this background with a ColorDrawable, so the
            // composite shows only before the first bind.
            background = DrawableFactory.getCompositeDrawable(
                R.color.message_bg,
                R.color.message_border_bg
            )
        }
        receivedContainer = findViewById<RelativeLayout>(R.id.receivedContainer)
        statusIcon = findViewById<AppCompatImageView>(R.id.statusIcon)
        nameView = findViewById<TextView>(R.id.userName)
        countryIcon = findViewById<AppCompatImageView>(R.id.countryIcon)
        dateView = findViewById<TextView>(R.id.dateView)
        actionButton = findViewById<ButtonView>(R.id.actionButton)
        sentContainer = findViewById<RelativeLayout>(R.id.sentContainer)
        sentStatusIcon = findViewById<AppCompatImageView>(R.id.sentStatusIcon)
        sentNameView = findViewById<TextView>(R.id.sentUserName)
        sentCountryIcon = findViewById<AppCompatImageView>(R.id.sentCountryIcon)
        sentDateView = findViewById<TextView>(R.id.sentDateView)
        roomNameView = findViewById<TextView>(R.id.roomName).apply {
            // Without a movement method, spans that setModel sets on this view would not receive
            // taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
        hiddenAttachesView = findViewById(R.id.hiddenAttaches)
        privateIcon = findViewById<AppCompatImageView>(R.id.privateIcon)
        messageView = findViewById<UpdateDrawableTextView>(R.id.messageView)
        attachmentsLayout = findViewById<LinearLayout>(R.id.attachmentsLayout)
        messageContainer = findViewById<LinearLayout>(R.id.messageContainer)
        winnerLayout = findViewById<LinearLayout>(R.id.winnerLayout)
        winnerAvatar = findViewById<CorneredImageView>(R.id.winnerAvatar).apply {
            // The avatar gets a transparent background colour once, at creation.
            setColorBackground(SpacesChatsApp.getColor(R.color.transparent))
        }
        winnerStatusIcon = findViewById<AppCompatImageView>(R.id.winnerStatusIcon)
        winnerNameView = findViewById<TextView>(R.id.winnerNameView)
        winnerFlagIcon = findViewById<AppCompatImageView>(R.id.winnerFlagIcon)
        winnerAnswersView = findViewById(R.id.winnerAnswersView)
        winnerEarnedView = findViewById(R.id.winnerEarnedView)
        winnerEarnedTotalView = findViewById(R.id.winnerEarnedTotalView)
    }
}
