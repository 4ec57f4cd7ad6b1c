/*
 * Renders one chat message as a bubble. setModel fills the author header, the text, a button that
 * expands shortened text, the attachment, share and reply views, the date, and the read or sending
 * status from a MessageModel. onTouchEvent sends taps inside the text to its link spans. For a
 * reply, setModel builds a second MessageView and adds it to the attachments area. The four status
 * drawables live in the companion object and are loaded by the first instance constructed.
 * setRootMargin reads the stored model, so setModel has to run before it.
 */
package app.contacts

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.attach.AppUtils
import app.chat.ui.DispatchRunnable
import app.chat.ui.TextareaDeferredAction
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.views.author.AuthorUserView
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.base.UpdateDrawableTextView
import kotlin.jvm.internal.Ref
import pl.droidsonroids.gif.GifDrawable
import java.lang.ref.WeakReference

class MessageView(context: Context) :
    ConstraintLayout(
        context
    ) {
    /**
     * Set by setModel. When nested is true, it holds a clone with single-line prepared text rather
     * than the object passed in.
     */
    @JvmField
    var model: MessageModel? = null
    /**
     * Read by setModel. When true, the model is cloned, and attachments, share, reply and unread
     * marker are skipped, with the content wrapping instead of filling the width.
     */
    var nested: Boolean = false
    /**
     * Name of the message's talker, or empty when the model has none; refreshed on every setModel
     * call.
     */
    var talkerName = ""
    val contentLayout: ConstraintLayout
    val bubbleLayout: RelativeLayout
    val authorView: AuthorUserView
    val textView: UpdateDrawableTextView
    val attachmentsContainer: LinearLayout
    val footerLayout: LinearLayout
    val dateView: TextView
    val statusIcon: AppCompatImageView
    val receivedStatusIcon: AppCompatImageView
    val unreadMarker: AppCompatImageView
    val fullLinkButton: ButtonView
    /**
     * Held weakly so this view does not keep the listener alive; it starts as an empty reference.
     */
    var talkerClickListener: WeakReference<TalkerClickListener?>

    init {
        // Inflates into this view itself (attach true), so the findViewById calls below find
        // children of this layout.
        LayoutInflater.from(context).inflate(2131558593, this, true)
        contentLayout = findViewById(2131361933)
        bubbleLayout = findViewById(2131362559)
        authorView = findViewById<AuthorUserView>(2131363008).apply {
            container.setPadding(0, 0, 0, 0)
            setClickAction(TextareaDeferredAction(10, this@MessageView))
        }
        textView = findViewById<UpdateDrawableTextView>(R.id.content_text).apply {
            // The text view does not handle taps itself; link taps are resolved by this view's
            // onTouchEvent instead.
            setClickable(false)
            setLongClickable(false)
        }
        attachmentsContainer = findViewById(2131362675)
        footerLayout = findViewById(2131363040)
        dateView = findViewById(2131363039)
        statusIcon = findViewById(2131362971)
        receivedStatusIcon = findViewById(2131362803)
        unreadMarker = findViewById(2131362797)
        fullLinkButton = findViewById<ButtonView>(R.id.full_link).apply {
            setTextSize(2131166077)
            setTextColorRes(2131099726, false)
            applyStyle()
        }
        talkerClickListener = WeakReference<TalkerClickListener?>(null)
        // Status icons are shared by all message views and loaded once.
        if (readIcon == null) {
            readIcon = SpacesChatsApp.getDrawable(2131231105)
            unreadIcon = SpacesChatsApp.getDrawable(2131231104)
            errorIcon = SpacesChatsApp.getDrawable(2131231170)
            favoriteIcon = SpacesChatsApp.getDrawable(2131231122)
        }
    }

    // Passes taps on links inside the message text to their clickable spans.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val touchAction = event.getAction()


        val model = model
        var spanable: Spannable? = null

        // Links are looked up in the text the view is currently showing.
        val spans = textView.getText()
        if (spans is Spannable) {
            spanable = spans
        }
        // Link handling needs both a bound model and spannable text; otherwise the event takes the
        // default path.
        if (model != null && spanable != null) {

            // Child bounds are relative to their parents, so the left and top edges of
            // contentLayout and bubbleLayout are added to get textView's bounds in this view's
            // coordinates.
            if (event.getX() > contentLayout.getLeft() + bubbleLayout.getLeft() + textView.getLeft() &&
                event.getX() < contentLayout.getLeft() + bubbleLayout.getLeft() + textView.getRight() &&
                event.getY() > contentLayout.getTop() + bubbleLayout.getTop() + textView.getTop() &&
                event.getY() < contentLayout.getTop() + bubbleLayout.getTop() + textView.getBottom()
            ) {
                // The touch point is shifted by the same three offsets into textView's own
                // coordinates. For example, with contentLayout.left 0, bubbleLayout.left 16 and
                // textView.left 8, a tap at x 100 becomes x 76 before the character offset is
                // looked up.
                val offset = textView.getOffsetForPosition(
                    event.getX() - bubbleLayout.getLeft() - textView.getLeft() - contentLayout.getLeft(),
                    event.getY() - textView.getTop() - bubbleLayout.getTop() - contentLayout.getTop()
                )
                // With start and end both equal to the offset, every ClickableSpan covering that
                // character is returned.
                val link = spanable.getSpans(
                    offset,
                    offset,
                    ClickableSpan::class.java
                )
                if (link.size != 0) {
                    // DOWN selects the first link's range as a highlight, and UP fires its
                    // onClick. Any action on a link, MOVE included, returns true so the gesture
                    // stays with this view.
                    when (touchAction) {
                        MotionEvent.ACTION_DOWN -> Selection.setSelection(
                            spanable,
                            spanable.getSpanStart(link[0]),
                            spanable.getSpanEnd(link[0])
                        )
                        MotionEvent.ACTION_UP -> link[0].onClick(this)
                    }
                    return true
                }
            }
        }
        // Touches outside the text, or not on a link, fall back to the default handling.
        return super.onTouchEvent(event)
    }


    /**
     * Binds a message to every child view in a fixed order: talker, text source, expand button,
     * attachments, reply, text, footer, date, bubble, unread marker and status icon. The status
     * icon step may return early when nothing needs showing.
     */
    fun setModel(model: MessageModel) {
        val talker = model.mTalker
        talkerName = talker?.name ?: ""
        if (!nested) {
            this.model = model
        } else {
            // Nested (quoted) messages show a single-line copy of the model.
            val cloned = model.cloneOrNull()
            // If no clone can be made, nothing below runs and the view keeps whatever it showed
            // before.
            if (cloned == null) {
                return
            }
            this.model = cloned
            this.model!!.setPreparedText(this.model!!.getSingleLineText(textView))
        }
        // The author header appears only when the model asks for it, and only then does the text
        // get a 4 dp left padding.
        if (model.needTalker()) {
            authorView.setModel(model.getMTalker()!!)
            authorView.setVisibility(VISIBLE)
            textView.setPadding(AppUtils.dpToPxInt(4), 0, 0, 0)
        } else {
            authorView.setVisibility(GONE)
            textView.setPadding(0, 0, 0, 0)
        }

        // The expand button needs both non-empty full text and a full link. Its MultiClickListener
        // kind 0 swaps in the full text and hides the button.
        if (!TextUtils.isEmpty(model.getFullText()) && model.haveFullLink()) {
            fullLinkButton.setVisibility(VISIBLE)
            fullLinkButton.setOnClickListener(
                MultiClickListener(
                    model,
                    0,
                    this
                )
            )
        } else {
            fullLinkButton.setVisibility(GONE)
        }
        // Attachments go below the button when it is visible, otherwise directly below the text;
        // -2 is WRAP_CONTENT for both sides.
        val layoutParams = RelativeLayout.LayoutParams(-2, -2)
        if (fullLinkButton.getVisibility() == VISIBLE) {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.full_link)
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.content_text)
        }
        attachmentsContainer.setLayoutParams(layoutParams)
        // Cleared first because the same view can be bound to another model; without it, the
        // earlier children would remain.
        attachmentsContainer.removeAllViews()
        // Records whether any child went into attachmentsContainer. It decides the container's
        // visibility and the footer placement, and it is handed to the posted runnable.
        val viewAdded = Ref.BooleanRef()
        if (!nested && (this.model!!.attachments!!.isNotEmpty() || this.model!!.externalAttachmentList!!.isNotEmpty())) {
            val viewGroup = this.model!!.getAttachmentsView(context)
            // Detached first because addView throws for a view that already has a parent.
            AppUtils.removeFromParent(viewGroup)
            attachmentsContainer.addView(viewGroup, LinearLayout.LayoutParams(-1, -2))
            viewAdded.element = true
        }
        if (!nested) {
            val share = this.model?.shareModel
            if (share != null) {
                val shareView = this.model!!.getShareView(context)
                AppUtils.removeFromParent(shareView)
                attachmentsContainer.addView(shareView)
                viewAdded.element = true
            }
        }

        val reply = this.model!!.reply
        if (!nested && reply != null) {
            // The reply is rendered as a full MessageView built here and appended after
            // attachments and share.
            val view = MessageView(context)
            view.setModel(reply)
            AppUtils.removeFromParent(view)
            attachmentsContainer.addView(view)
            viewAdded.element = true

        }
        // Text source, in order: a fixed string for empty messages; the prepared full text when
        // full text exists without a full link; otherwise text built from the model's short text.
        val spannedText: CharSequence? = if (model.getEmpty()) {
            SpacesChatsApp.getString(R.string.empty_message)
        } else if (!TextUtils.isEmpty(model.getFullText()) && !model.haveFullLink()) {
            val fullText: CharSequence = model.getPreparedFullText(textView)
            AppUtils.bindMistakeNumberAuto(textView, fullText)
            fullText
        } else {
            AppUtils.buildText(
                this.model?.text!!, textView
            )
        }
        // When no text results, the text view is hidden rather than shown empty.
        if (!TextUtils.isEmpty(spannedText)) {
            textView.setText(spannedText, TextView.BufferType.SPANNABLE)
            textView.setVisibility(VISIBLE)
        } else {
            textView.setVisibility(GONE)
        }
        var color = 2131099761

        // Empty messages use a different color resource from normal ones.
        if (model.getEmpty()) color = 2131099892

        textView.setTextColor(SpacesChatsApp.getColor(color))
        // Runs later on the UI thread, after setModel has returned and the children above are in
        // place.
        footerLayout.post(
            DispatchRunnable(
                viewAdded,
                15,
                this
            )
        )


        attachmentsContainer.setVisibility(if (viewAdded.element) VISIBLE else GONE)

        // The date is hidden only while an outgoing message is still sending. For example,
        // isReceived false with isSending true hides it, and every other pair shows dateString.
        if (!this.model!!.isReceived() && this.model?.isSending() == true) {
            dateView.setVisibility(GONE)
        } else {
            dateView.setText(this.model!!.dateString)
            dateView.setVisibility(VISIBLE)
        }
        // With nothing in attachmentsContainer, the footer sits right of the text, aligned with
        // its bottom, 4 dp left and top margin.
        if (!viewAdded.element) {
            val layoutParamsFooter = RelativeLayout.LayoutParams(-2, -2)
            layoutParamsFooter.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.content_text)
            layoutParamsFooter.addRule(RelativeLayout.RIGHT_OF, R.id.content_text)
            layoutParamsFooter.setMargins(AppUtils.dpToPxInt(4), AppUtils.dpToPxInt(4), 0, 0)
            footerLayout.setLayoutParams(layoutParamsFooter)
        }

        // Replies and nested views share one bubble drawable; other messages get one drawable when
        // received and another when sent.
        val result: Drawable?
        result = if (this.model!!.isReceived()) {
            if (this.model!!.isReply || nested) {
                SpacesChatsApp.getDrawable(2131231283)
            } else {
                SpacesChatsApp.getDrawable(2131231264)
            }
        } else {
            if (this.model!!.isReply || nested) {
                SpacesChatsApp.getDrawable(2131231283)
            } else {
                SpacesChatsApp.getDrawable(2131231265)
            }
        }
        bubbleLayout.setBackground(result)

        val statusLayoutParams = statusIcon.getLayoutParams() as? ConstraintLayout.LayoutParams
        if (statusLayoutParams != null) {
            // Bias 0 puts the status icon at the start for received messages; bias 1 puts it at
            // the end for sent ones.
            statusLayoutParams.horizontalBias = if (this.model!!.isReceived()) 0f else 1f
        }
        statusIcon.setLayoutParams(statusLayoutParams)
        // The marker appears only on top-level messages. It is hidden while an unread message is
        // sending, and otherwise shows the unread or read icon.
        if (!this.model!!.isReply && !nested) {
            if (this.model != null) {
                if (this.model!!.isUnread) {
                    if (this.model!!.isSending()) {
                        unreadMarker.setVisibility(GONE)
                    } else {
                        unreadMarker.setImageDrawable(unreadIcon)
                        unreadMarker.setVisibility(VISIBLE)
                    }
                } else {
                    unreadMarker.setImageDrawable(readIcon)
                    unreadMarker.setVisibility(VISIBLE)
                }
            }
        } else {
            unreadMarker.setVisibility(GONE)
        }
        // Replies and nested views wrap their content, while top-level messages fill the width (-1
        // is MATCH_PARENT).
        contentLayout.setLayoutParams(if (nested || this.model!!.isReply) ConstraintLayout.LayoutParams(-2, -2) else ConstraintLayout.LayoutParams(-1, -2))
        // Received messages use their own icon view; the other view is hidden at the end.
        val view: AppCompatImageView = if (this.model!!.isReceived()) receivedStatusIcon else statusIcon

        val drawable: Drawable?
        if (this.model != null && this.model!!.isFavorite) {
            drawable = favoriteIcon
        } else {
            if (this.model == null || !this.model!!.isSending()) {
                if (!this.model!!.isError) {
                    statusIcon.setVisibility(GONE)
                    receivedStatusIcon.setVisibility(GONE)
                    return
                }
                drawable = errorIcon
            } else {
                // A new spinner GIF is opened from assets on every bind of a sending message,
                // mutated so its state is not shared, and sized to a 20 dp square.
                val gifFromAssets = GifDrawable(
                    SpacesChatsApp.instance!!.getAssets().openFd("spinner2.gif")
                )
                drawable = gifFromAssets.mutate()
                drawable!!.setBounds(
                    0,
                    0,
                    AppUtils.dpToPxInt(20),
                    AppUtils.dpToPxInt(20)
                )
            }
        }

        view.setImageDrawable(drawable)
        if (this.model!!.isReceived()) {

            statusIcon.setVisibility(GONE)
            receivedStatusIcon.setVisibility(VISIBLE)
            return
        }
        statusIcon.setVisibility(VISIBLE)
        receivedStatusIcon.setVisibility(GONE)

        return
    }

    /**
     * Sets the bubble's gone margin, in dp, on one side and zeroes the other: right for received
     * messages, left for sent ones. ConstraintLayout applies gone margins only while the target on
     * that side is GONE.
     */
    fun setRootMargin(margin: Int) {
        if (this.model!!.isReceived()) {
            val viewLayoutParams = bubbleLayout.getLayoutParams() as? ConstraintLayout.LayoutParams
            if (viewLayoutParams != null) {
                viewLayoutParams.goneRightMargin = AppUtils.dpToPxInt(margin)
                viewLayoutParams.goneLeftMargin = 0
            }
            bubbleLayout.setLayoutParams(viewLayoutParams)
        } else {
            val viewLayoutParams = bubbleLayout.getLayoutParams() as? ConstraintLayout.LayoutParams
            if (viewLayoutParams != null) {
                viewLayoutParams.goneRightMargin = 0
                viewLayoutParams.goneLeftMargin = AppUtils.dpToPxInt(margin)
            }
            bubbleLayout.setLayoutParams(viewLayoutParams)
        }
    }


    /**
     * Replaces the weak reference; passing null clears the listener.
     */
    fun setTalkerClickListener(listener: TalkerClickListener?) {
        talkerClickListener = WeakReference<TalkerClickListener?>(listener)
    }

    /**
     * Shared by every MessageView and assigned once, by the first constructor call.
     */
    companion object {
        @JvmField
        var readIcon: Drawable? = null
        @JvmField
        var unreadIcon: Drawable? = null
        @JvmField
        var errorIcon: Drawable? = null
        @JvmField
        var favoriteIcon: Drawable? = null
    }
}
