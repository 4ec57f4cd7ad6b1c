/*
 * An abstract message-composer fragment that builds the input row (text field, send label, attach,
 * emoji, more and quote views) and turns a tap on the send label into a call to the abstract
 * sendMessage. Each chat's draft lives in an activity-scoped ReplyViewModel item keyed by chatId
 * as a string. Text changes, picker results and bus events write into that item, and five
 * TextareaLiveDataObservers bound in onViewCreated (and rebound by switchChat) carry it back to
 * the views. The emoji PopupWindow is built in onActivityCreated, after onCreateView has made the
 * views it uses. It is then opened by showPopup and closed by dismissPopup, and the
 * keyboardRestore, skipPopupShow and pendingHide flags hand state between those calls. Subclasses
 * supply the attachment and text limits and the send itself.
 */
package app.chat.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.viewModels
import app.attach.AppUtils
import app.attach.AttachPicker
import app.attach.DenyActionListener
import app.attach.EventListener
import app.attach.ListenerRegistry
import app.attach.WeakRefKey
import app.chat.format.FormatListener
import app.chat.handlers.ClickDispatcher
import app.contacts.MessageView
import app.contracts.PickContract
import app.glue.MediaViewerActivity
import logging.Logger2
import app.menu.AttachMenu
import app.responses.JsonResponseRouter
import app.cyrinex.functions.SpacesChatsLambda
import app.upload.RequestParams
import fragments.HostFragment
import app.mail.dialog.NewMessageDialog
import androidx.appcompat.view.ContextThemeWrapper as ThemeContext
import attachments.OnListChangeListener
import attachments.UpdateAttachmentsTask
import upload.UploadListener
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.BaseMessageModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.files.pick.FilePickModel
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.views.EditTextWithClearFocus
import com.alladex.app.cyrinex.views.EmojiView
import com.alladex.app.cyrinex.views.FormatPanelView
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.containers.AttachmentsContainer
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * One instance serves as the listener for its own field, buttons, attachments container, menu and
 * the ListenerRegistry, so every callback below runs on this fragment and shares its fields.
 */
abstract class ChatComposerBase : HostFragment(), TextView.OnEditorActionListener, View.OnClickListener, TextWatcher, View.OnKeyListener, FormatListener, OnListChangeListener, UploadListener, View.OnFocusChangeListener, EventListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Holds the activity's requested orientation while the field has focus; onFocusChange saves it
     * here on focus and puts it back on loss.
     */
    var savedOrientation = -1
    /**
     * When true, the emoji button hides the keyboard and sets pendingHide instead of opening the
     * popup, dismissPopup skips its registry dispatch, and onPause also clears isLoading and
     * keyboardRestore and hides the keyboard.
     */
    var inlineMode = false
    /**
     * Set in onCreateView and cleared only in onDestroy, so between onDestroyView and onDestroy it
     * still points at the old view; every use goes through a safe call or an early return.
     */
    var inputField: EditTextWithClearFocus? = null
    // The text field and the attach button under the names the deferred actions lay them out by.
    val messageInput: EditTextWithClearFocus? get() = inputField
    val attachButton: View? get() = attachmentsContainerView
    // The mail screen's reply parts: the quote row it pins beside the input, the nested message
    // view that shows the replied message, and the row that holds it.
    val replyPanel: RelativeLayout? get() = quoteContainer
    val replyView: MessageView? get() = emojiPanel
    val replyContainer: LinearLayout? get() = emojiContainer
    val attachments: AttachmentsContainer? get() = attachmentsContainer
    var rootLayout: RelativeLayout? = null
    /**
     * Created in onActivityCreated and nulled in onDestroyView; dismissPopup and showPopup do
     * nothing while it is null.
     */
    var emojiPopup: PopupWindow? = null
    var attachmentsContainer: AttachmentsContainer? = null
    var formatPanel: FormatPanelView? = null
    /**
     * Mirrors only the input field's focus, as reported to onFocusChange for a view with the
     * field's id.
     */
    var hasFocus = false
    var noFocus = false
    // The mail screen's name for noFocus: its composer does not take focus when it opens.
    var skipFocus: Boolean by this::noFocus
    /**
     * Used both as the popup's height and as the bottom margin showPopup gives rootLayout, so the
     * input row sits just above the popup.
     */
    var popupHeight = 0
    var emojiPanel: MessageView? = null
    var emojiContainer: LinearLayout? = null
    var quoteCloseButton: ImageView? = null
    var quoteContainer: RelativeLayout? = null
    var summaryLayout: LinearLayout? = null
    var summaryText: TextView? = null
    /** The pending summary entries; the deferred summary action takes the last one off. */
    @JvmField val summaryList: MutableList<Any?> = ArrayList()
    var moreButton: ButtonView? = null
    var bottomPanel: LinearLayout? = null
    var sendTextView: TextView? = null
    var placeholderView: View? = null
    var previewText: TextView? = null
    var emojiButton: ButtonView? = null
    var isPrivate = false
    /**
     * Read from the "private" argument in onCreate; when true, onCreateView marks the current
     * chat's item as private in the view model.
     */
    var loadDraftOnStart = false
    var attachMenu: AttachMenu? = null
    var rootView: View? = null
    /**
     * Created once and kept across view recreation, but added to the new root's tree observer in
     * every onActivityCreated and removed in onDestroyView.
     */
    var layoutListener: ChatScreen2? = null
    /**
     * The -1000 start value stays until onActivityCreated overwrites it with the popup-height
     * dimension.
     */
    var lastKeyboardHeight = -1000
    /**
     * onTextChanged sends message 0 on every text change, and onPause removes any pending message
     * 0.
     */
    var handler: TypingNotifyHandler? = null
    @JvmField
    var attachHelper: AttachPicker? = null
    /**
     * Read in three places: onTextChanged skips any inserted text it already holds, the send tap
     * blanks a message equal to its last entry, and attachModel pairs its last entry with an
     * upload key; clearInput empties it.
     */
    val recentLinks = ArrayList<String>()
    /**
     * Maps an upload key "uploadType outerId" to the link that was last in recentLinks when
     * attachModel ran with prejudice; clearInput empties it.
     */
    val pendingReplies = LinkedHashMap<String, String>()
    /**
     * Every view-model lookup uses chatId.toString(), so 0 until switchChat or a subclass changes
     * it means item "0".
     */
    var chatId = 0
    /**
     * Read once when the fragment is constructed; it labels the send placeholder in onCreateView,
     * and clearInput restores it.
     */
    val defaultHint = SpacesChatsApp.getString2(R.string.send)
    /**
     * Passed to the AttachPicker constructor only, so a change reaches the picker only after
     * attachHelper is rebuilt.
     */
    var lastAttachIndex = -1

    /**
     * Each observer is bound to one LiveData of the chat item: 0 text, 1 repliedUser, 2
     * attachments, 3 isPrivate, 4 attachmentUri. onViewCreated and switchChat must keep the
     * same pairing.
     */
    val textObserver = TextareaLiveDataObserver(this, 0)
    val draftObserver = TextareaLiveDataObserver(this, 1)
    val errorObserver = TextareaLiveDataObserver(this, 2)
    val flagObserver = TextareaLiveDataObserver(this, 3)
    val countObserver = TextareaLiveDataObserver(this, 4)

    var replyMessage: BaseMessageModel? = null
    // The message being answered, under the name the deferred actions set it by.
    var replyModel: BaseMessageModel? by this::replyMessage
    /**
     * The reply selection read at send time; the send tap treats an id above 0 as a selection and
     * anything else, including this empty start value, as none.
     */
    var pendingState = RepliedUser("", 0, 0)
    /**
     * Set when the emoji button hides the keyboard in inline mode, and cleared by resetAndDismiss.
     */
    var pendingHide = false
    /**
     * Set before picker results are parsed in onActivityResult and restoreAttachments;
     * resetAndDismiss and inline onPause clear it.
     */
    var isLoading = false
    /**
     * When true, dismissPopup reopens the soft keyboard instead of dispatching its close event,
     * and arms skipPopupShow.
     */
    var keyboardRestore = false
    /**
     * One-shot: armed by dismissPopup's keyboard branch, it makes the next showPopup skip its
     * dispatch and then clears itself.
     */
    var skipPopupShow = false
    /**
     * -1 means no reply target. Any other value is sent as the reply id when pendingState has no
     * selection, and it lets dismissPopup post a focus request; clearInput resets it to -1.
     */
    var fallbackIndex = -1
    /**
     * The one FocusRunnable kept as a field; onEvent 39 removes it from the field's queue, while
     * requestInputFocus posts fresh instances of kind 0.
     */
    val focusRunnable = FocusRunnable(this, 4)
    /**
     * Set just before a picker is launched from the attach menu; nothing in this class clears it.
     */
    var fromMenu = false
    /**
     * Registered as the fragment is constructed, which AndroidX requires to happen before the
     * fragment reaches the created state; results go to a TextareaResultListener for this
     * fragment.
     */
    val resultLauncher = registerForActivityResult(PickContract(), TextareaResultListener(this))
    var extraButton: ButtonView? = null

    /**
     * Read by the picker constructor, by the container's setMax in onCreateView, and by
     * onMenuItemClick to work out the slots left.
     */
    abstract fun getAttachLimit(): Int

    /**
     * Applied once as a LengthFilter in onCreateView, so a later change in the value does not
     * reach an existing field.
     */
    abstract fun getMaxTextLength(): Int

    /**
     * onTextChanged adds an extra request parameter when this returns 19 or 80; 0 adds none.
     */
    open fun getChatType(): Int = 0

    /**
     * Called only by the send tap after its checks pass; text may be empty for a blanked duplicate
     * link, replyMessageId is pendingState.msgId or fallbackIndex, and the two selection arguments
     * are null unless pendingState.id is above 0.
     */
    abstract fun sendMessage(
        text: String,
        attachments: MutableList<AttachModel>?,
        replyTo: BaseMessageModel?,
        replyMessageId: Int,
        selectedMessages: Int?,
        selectedText: String?,
        isPrivate: Boolean
    )

    /**
     * Passed as the request code when a picker is launched from the attach menu.
     */
    open fun getMenuRequestCode(): Int = -1

    /**
     * A blank hintText falls back to the chat_input_hint string.
     */
    open fun getHintText(): String = hintText.ifEmpty { SpacesChatsApp.getString2(R.string.chat_input_hint) }

    /**
     * Returning true keeps showPopup from changing rootLayout's bottom margin.
     */
    open fun usesCustomBottomMargin(): Boolean = false

    /**
     * The settings a composer may give as properties (the chat room composer does): its hint, a
     * read-only field, and the limits it maps onto getAttachLimit, getMaxTextLength and getMaxLines.
     */
    open val minTextLength: Int = 0
    open val maxFileSize: Int = 0
    /**
     * The JVM name keeps this getter from clashing with the abstract getMaxTextLength() function,
     * and the suppression lets that rename stand on an open property.
     */
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("maxTextLengthValue")
    open val maxTextLength: Int = 0
    open val allowAttachments: Boolean = true
    /**
     * Renamed for the same reason as maxTextLength: without it the getter's JVM name would clash
     * with getHintText().
     */
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("hintTextValue")
    open val hintText: String = ""
    open val inputHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    open val allowEmoji: Boolean = true
    open val readOnly: Boolean = false

    /**
     * Lines the field grows to before it scrolls; the mail composer allows more for a custom one.
     */
    open fun getMaxLines(): Int = Int.MAX_VALUE

    /**
     * A read-only composer keeps its field disabled; the answer composer is always enabled.
     */
    open fun isTextareaEnabled(): Boolean = !readOnly

    /**
     * The attach button: FocusRunnable kind 5 hides it once the attachments reach their limit.
     */
    var attachmentsContainerView: View? = null

    /**
     * Hides the keyboard and closes the emoji popup with its flags reset.
     */
    fun hideKeyboardAndReset() {
        inputField?.let { AppUtils.hideKeyboard(it) }
        resetAndDismiss()
    }

    /**
     * True makes the attach_btn view visible in onCreateView; false leaves the visibility the
     * layout gives it.
     */
    open fun hasAttachButton(): Boolean = false

    /**
     * Read twice in onCreateView, so attachmentsEnabled must be set before the view is created for
     * the button's visibility to follow it.
     */
    open fun isAttachHidden(): Boolean = !attachmentsEnabled

    /**
     * Whether the attach button shows; a composer that takes no attachments clears it.
     */
    var attachmentsEnabled = true

    /**
     * The picker takes the limit and lastAttachIndex as they are on the first call;
     * onMenuItemClick later overwrites its limit directly. requireActivity throws if the fragment
     * is not attached.
     */
    fun getAttachHelper(): AttachPicker {
        return attachHelper ?: AttachPicker(requireActivity(), this, getAttachLimit(), lastAttachIndex).also {
            attachHelper = it
        }
    }

    /**
     * Returns false, doing nothing, when there is no popup or it is not showing; otherwise it
     * takes one of three paths and then dismisses. With keyboardRestore set, it reopens the
     * keyboard and arms skipPopupShow. Outside inline mode, it dispatches event 31 and, when
     * fallbackIndex is set and requestInput is true, posts a focus request. In inline mode without
     * restore, it only dismisses.
     */
    fun dismissPopup(requestInput: Boolean): Boolean {
        val popup = emojiPopup ?: return false
        if (!popup.isShowing) {
            return false
        }
        if (keyboardRestore) {
            keyboardRestore = false
            skipPopupShow = true
            val field = inputField
            if (field != null) {
                val ctx = field.context
                val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The soft input is asked for only while the input method manager reports itself
                // active.
                if (imm.isActive) {
                    imm.showSoftInput(field, 0)
                }
            }
        } else if (!inlineMode) {
            ListenerRegistry.instance.dispatch(31, this)
            if (fallbackIndex != -1 && requestInput) {
                SpacesChatsApp.postToMainThread(FocusRunnable(this, 1))
            }
        }
        emojiPopup?.dismiss()
        return true
    }

    /**
     * The mail screen's input fragment answers false, so clearInput leaves its keyboard and popup
     * as they are.
     */
    open fun isNotMailScreen(): Boolean = this !is MailActivity.MailInputFragment

    /**
     * The flags are cleared first, so the dismissPopup call below never takes the keyboard-restore
     * path, and it passes requestInput true so a set fallbackIndex still gets its focus request.
     */
    fun resetAndDismiss(): Boolean {
        pendingHide = false
        isLoading = false
        keyboardRestore = false
        return if (emojiPopup?.isShowing == true) {
            dismissPopup(true)
            true
        } else {
            false
        }
    }

    /**
     * Posting defers the kind 5 action to a later main-thread pass, after the caller's current
     * work returns.
     */
    override fun postUiAction() {
        SpacesChatsApp.postToMainThread(FocusRunnable(this, 5))
    }

    /**
     * Resets the whole draft: text, attachments (with uploads cancelled), the view-model
     * attachment list, reply quote and selection, the send label, fallbackIndex and both link
     * tables.
     */
    open fun clearInput() {
        // This setText fires onTextChanged, which sends typing message 0 and writes "" into the
        // current item's text.
        inputField?.setText("")
        attachmentsContainer?.let { container ->
            val attachments = container.attachments
            for (attachment in attachments) {
                if (attachment != null) {
                    // Each upload is cancelled before its model is cleared; null entries in the
                    // list are skipped.
                    attachment.cancelUpload()
                    attachment.clear()
                }
            }
            attachments.clear()
            container.flexContainer.removeAllViews()
            container.linearContainer.removeAllViews()
            // The emptied list shows the attach button again, which the limit may have hidden.
            postUiAction()
        }
        // Scoped to the activity, so every composer in the same activity reads and writes the same
        // item for a given chatId.
        val model: ReplyViewModel by viewModels(ownerProducer = { requireActivity() })
        val item = model.getItem(chatId.toString())
        // A new empty list is assigned, so the attachments observer runs even if the old list was
        // already empty.
        item.attachments.value = ArrayList<Any>()
        quoteContainer?.visibility = View.GONE
        replyMessage = null
        clearPendingState()
        if (isNotMailScreen()) {
            inputField?.let { AppUtils.hideKeyboard(it) }
            dismissPopup(false)
        }
        bottomPanel?.visibility = View.GONE
        sendTextView?.text = defaultHint
        fallbackIndex = -1
        recentLinks.clear()
        pendingReplies.clear()
    }

    /**
     * Follows the same path as onActivityResult but takes the request code from the bundle's
     * "code" int (0 when missing), and the finally block clears pendingUri even when parsing
     * throws.
     */
    fun restoreAttachments(savedInstanceState: Bundle) {
        try {
            isLoading = true
            requestInputFocus()
            val picker = getAttachHelper()
            val result = savedInstanceState.getInt("code", 0)
            val parsed = picker.parseBundle(result, savedInstanceState, this)
            if (parsed.isNotEmpty()) {
                val model: ReplyViewModel by viewModels(ownerProducer = { requireActivity() })
                model.addAttachments(chatId.toString(), parsed)
            }
        } finally {
            getAttachHelper().pendingUri = null
        }
    }

    /**
     * The empty RepliedUser reaches the repliedUser observer, which is how a cleared selection
     * gets back to the views.
     */
    fun clearPendingState() {
        val model: ReplyViewModel by viewModels(ownerProducer = { requireActivity() })
        val item = model.getItem(chatId.toString())
        item.repliedUser.value = RepliedUser("", 0, 0)
    }

    // Puts a contact's saved unsent text back into the input field, cursor at its end.
    fun setDraftText(text: CharSequence?) {
        val field = inputField ?: return
        field.setText(text ?: "")
        field.setSelection(field.length())
    }

    fun showQuote(quote: CharSequence?) {
        // Both views are set in onCreateView and cleared in onDestroy, so calls outside that span
        // do nothing.
        if (previewText == null || placeholderView == null) {
            return
        }

        // TextUtils.isEmpty is true for null as well as "", so a missing quote shows the
        // placeholder.
        if (TextUtils.isEmpty(quote)) {
            previewText?.visibility = View.GONE
            placeholderView?.visibility = View.VISIBLE
        } else {
            placeholderView?.visibility = View.GONE
            val html = AppUtils.parseHtml(null, quote.toString(), true, false, false, null)
            previewText?.text = html
            previewText?.visibility = View.VISIBLE
        }
    }

    /**
     * A field that is already focused gets no delayed request. Otherwise focus is requested 600 ms
     * later.
     */
    // A CWE notice is shown in the quote row, as the "cwe_mess" argument is at creation.
    fun showCwe(cwe: String) = showQuote(cwe)

    // The input takes text only while the composer is enabled; called after the attach button
    // changes.
    fun updateSendState() {
        inputField?.isEnabled = isTextareaEnabled()
    }

    fun requestInputFocus() {
        // A field that already has focus gets no request; otherwise each call posts a new kind 0
        // runnable on the field's own queue.
        inputField?.let { field ->
            if (!field.isFocused) {
                field.postDelayed(FocusRunnable(this, 0), 600L)
            }
        }
    }

    /**
     * Rebinds the five observers from the old chat's item to the new one, keeping the pairing used
     * in onViewCreated. The old observers are removed before chatId changes because the lookups
     * use chatId. The same id returns at once, so the bindings stay untouched. viewLifecycleOwner
     * is only available while the fragment has a view.
     */
    fun switchChat(newChatId: Int) {
        if (newChatId == chatId) {
            return
        }
        val chatInput = this as MainActivity.ChatInputFragment
        val model: ReplyViewModel by viewModels(ownerProducer = { chatInput.requireActivity() })

// Remove observers from current chat
        model.getItem(chatId.toString()).text.removeObserver(textObserver)
        model.getItem(chatId.toString()).attachments.removeObserver(errorObserver)
        model.getItem(chatId.toString()).isPrivate.removeObserver(flagObserver)
        model.getItem(chatId.toString()).attachmentUri.removeObserver(countObserver)
        model.getItem(chatId.toString()).repliedUser.removeObserver(draftObserver)

// Switch to new chat ID
        chatId = newChatId

// Add observers for new chat
        model.getItem(newChatId.toString()).text.observe(viewLifecycleOwner, textObserver)
        model.getItem(newChatId.toString()).attachments.observe(viewLifecycleOwner, errorObserver)
        model.getItem(newChatId.toString()).isPrivate.observe(viewLifecycleOwner, flagObserver)
        model.getItem(newChatId.toString()).attachmentUri.observe(viewLifecycleOwner, countObserver)
        model.getItem(newChatId.toString()).repliedUser.observe(viewLifecycleOwner, draftObserver)
    }

    /**
     * Runs after onCreateView, so the field, emoji and more buttons it wires already exist. It
     * applies the "cwe_mess" quote, builds the emoji popup and the layout listener, and loads
     * shared content named by the "key" argument.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        var extra = ""
        if (arguments != null) {
            extra = requireArguments().getString("key") ?: ""
        }
        if (arguments != null) {
            val quote = requireArguments().getCharSequence("cwe_mess")
            showQuote(quote)
        }

        rootView = requireActivity().findViewById(R.id.fr_main)
        // The inflated container has no parent, so it only becomes part of a window through the
        // PopupWindow below.
        val emojiContainerView = requireActivity().layoutInflater.inflate(R.layout.emoji_container, null) as ViewGroup
        val emojiView = EmojiView(activity, ChatScreen2Callback(this))
        emojiContainerView.addView(emojiView, ViewGroup.LayoutParams(-1, -1))

        // A dimension of 100 px or less leaves popupHeight unchanged, which is 0 on first
        // creation. lastKeyboardHeight takes the dimension whatever its size.
        val defaultHeight = resources.getDimension(R.dimen.emoji_popup_height).toInt()
        if (defaultHeight > 100) {
            popupHeight = defaultHeight
        }

        val root = rootView
        // An existing listener is reused, but it is added to the current root on every call;
        // onDestroyView removes it.
        if (layoutListener == null) {
            layoutListener = ChatScreen2(root, this)
        }
        root?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)

        lastKeyboardHeight = defaultHeight

        // The false focusable flag keeps the popup from taking focus, so the input field keeps key
        // events while it shows.
        emojiPopup = PopupWindow(emojiContainerView, -1, popupHeight, false)
        val closeButton = emojiContainerView.findViewById<View>(R.id.btn_close)
        closeButton.setOnClickListener(ChatInputClickListener(this, 0))
        emojiPopup?.setOnDismissListener(PopupDismissListener(this))

        inputField?.setOnClickListener(ChatInputClickListener(this, 1))
        emojiButton?.setOnClickListener(this)

        // Any value under "attach_btn_hide" hides the more button; INVISIBLE keeps the space it
        // takes.
        if (arguments != null && requireArguments().containsKey("attach_btn_hide")) {
            moreButton?.visibility = View.INVISIBLE
        }

        val locations = ArrayList<Any>()
        val attachModels = ArrayList<FilePickModel>()
        // The "key" argument names both the content kind and the activity-intent extra to read:
        // "text", "images" or "image"; any other value loads nothing.
        if (!TextUtils.isEmpty(extra)) {
            val intent = Intent()
            when (extra) {
                "text" -> {
                    val sharedText = requireActivity().intent.getStringExtra(extra)
                    inputField?.setText(sharedText)
                }

                "images" -> {
                    val imageUris = requireActivity().intent.getParcelableArrayListExtra<Uri>(extra)
                    // The "images" branch expects the extra to be present, because the !! throws
                    // when getParcelableArrayListExtra returns null.
                    for (uri in imageUris!!) {
                        val model = FilePickModel()
                        model.setLocalUri(uri)
                        attachModels.add(model)
                    }
                    intent.putExtra("list", attachModels)
                    // Shared URIs are wrapped as FilePickModels under "list" and sent through
                    // parseResult with code 1000, the same entry point used for picker results in
                    // onActivityResult.
                    val parsedAttachments = getAttachHelper().parseResult(1000, intent, this)
                    locations.addAll(parsedAttachments.filterNotNull())
                }

                "image" -> {
                    val singleImageUri = requireActivity().intent.getParcelableExtra<Uri?>(extra)
                    val model = FilePickModel()
                    model.setLocalUri(singleImageUri!!)
                    attachModels.add(model)
                    intent.putExtra("list", attachModels)
                    val parsedAttachments = getAttachHelper().parseResult(1000, intent, this)
                    locations.addAll(parsedAttachments.filterNotNull())
                }
            }
        }

        // The host activity must be a MediaViewerActivity or null, since the nullable cast throws
        // for any other activity.
        val mediaViewer = activity as MediaViewerActivity?
        if (mediaViewer != null) {
            if (mediaViewer.composerRefs == null) {
                mediaViewer.composerRefs = ArrayList()
            }
            // onDestroyView removes the entry by building a new WeakRefKey for this fragment.
            val weakRef = WeakRefKey(this)
            mediaViewer.composerRefs!!.add(weakRef)
        }
    }

    /**
     * Focuses the field, sizes the popup, lifts rootLayout by popupHeight unless
     * usesCustomBottomMargin, and shows the popup at the root layout. Any throwable is only
     * logged, so the margin change stays in place even when the popup fails to show.
     */
    fun showPopup() {
        inputField?.requestFocus()
        emojiPopup?.height = popupHeight

        if (!usesCustomBottomMargin()) {
            val layoutParams = rootLayout?.layoutParams as? ViewGroup.MarginLayoutParams
            layoutParams?.bottomMargin = popupHeight
            rootLayout?.requestLayout()
        }

        try {
            emojiPopup?.showAtLocation(rootLayout, 80, 0, 0)
            if (!inlineMode) {
                // Event 30 goes out only outside inline mode, and not on the show that follows a
                // keyboard-restore dismissal.
                if (!skipPopupShow) {
                    ListenerRegistry.instance.dispatch(30, this)
                } else {
                    skipPopupShow = false
                }
            }
        } catch (e: Throwable) {
            Log.e("ERROR", "smiles popup ${e.message}")
        }
    }

    /**
     * Only RESULT_OK results are parsed and added to the current chat's item; the finally block
     * clears pendingUri for every result, cancelled ones included.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            if (resultCode == Activity.RESULT_OK) {
                isLoading = true
                requestInputFocus()
                val parsedResult = getAttachHelper().parseResult(requestCode, data, this)
                if (parsedResult.isNotEmpty()) {
                    val model: ReplyViewModel by viewModels(ownerProducer = { requireActivity() })
                    model.addAttachments(chatId.toString(), parsedResult)
                }
            }
        } finally {
            getAttachHelper().pendingUri = null
        }
    }

    /**
     * Creates the typing handler once, reads the "private" argument, listens for event 46 and
     * "chooseColor" results, and builds the picker eagerly, so getAttachLimit must already be
     * answerable in onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prepareHost()
        if (handler == null) {
            handler = TypingNotifyHandler(this)
        }
        if (arguments != null) {
            loadDraftOnStart = requireArguments().getBoolean("private")
        }
        ListenerRegistry.instance.register(this, 46)
        parentFragmentManager.setFragmentResultListener("chooseColor", this, TextareaResultListener(this))
        getAttachHelper()
    }

    /**
     * Builds and wires every view of the input row. The field's listeners are attached before any
     * saved text is restored. Per-composer settings come from the overridable getters.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_message_input, container, false)
        val messageInput = view.findViewById<EditTextWithClearFocus>(R.id.message_input)
        messageInput.apply editText@{
            setOnEditorActionListener(this@ChatComposerBase)
            // Replaces any filters the layout set, leaving only the length limit.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(getMaxTextLength()))
            addTextChangedListener(this@ChatComposerBase)
            setOnKeyListener(this@ChatComposerBase)
            // The text watcher is already attached, so restoring the saved "text" fires
            // onTextChanged and writes it into the current item.
            if (savedInstanceState != null) {
                setText(savedInstanceState.getCharSequence("text"))
            }
            hint = getHintText()
            maxLines = getMaxLines()
            isEnabled = isTextareaEnabled()
            onFocusChangeListener = this@ChatComposerBase
        }
        inputField = messageInput

        val formatView = view.findViewById<FormatPanelView>(R.id.format_panel_view)
        formatView.editText = inputField
        formatPanel = formatView

        val attachButtonView = view.findViewById<ButtonView>(R.id.attach_button)
        if (!isAttachHidden()) attachmentsContainerView = attachButtonView
        attachButtonView.applyIconTint(R.color.icon_tint, false)
        // The attach button's clicks go through a ClickDispatcher of kind 23 rather than this
        // fragment's onClick.
        attachButtonView.setOnClickListener(ClickDispatcher(this, attachButtonView, 23))

        if (isAttachHidden()) {
            attachButtonView.visibility = View.GONE
        }

        quoteContainer = view.findViewById(R.id.root_quote_container)
        bottomPanel = view.findViewById(R.id.bottom_panel)
        val quoteLayout = view.findViewById<LinearLayout>(R.id.root_quote)
        val bottomPanelText = view.findViewById<TextView>(R.id.bottom_panel_text)

        // The nested MessageView is built in code and added to emoji_layout below; replyView
        // returns it.
        val emojiViewInstance = MessageView(requireContext())
        emojiViewInstance.nested = true
        emojiPanel = emojiViewInstance

        this.summaryLayout = view.findViewById(R.id.summary_layout)
        this.summaryText = view.findViewById(R.id.summary_text)

        val sendButton = view.findViewById<ButtonView>(R.id.btn_send)
        sendButton.applyDefaultStyle()
        sendButton.setOnClickListener(ChatInputClickListener(this, 2))

        val emojiLayout = view.findViewById<LinearLayout>(R.id.emoji_layout)
        emojiLayout.addView(emojiPanel)
        emojiContainer = emojiLayout

        val closeQuoteButton = view.findViewById<ImageView>(R.id.btn_plus_close)
        closeQuoteButton.setOnClickListener(this)
        quoteCloseButton = closeQuoteButton

        val emojiToggle = view.findViewById<ButtonView>(R.id.btn_emoji_smile)
        emojiToggle.applyIconTint(R.color.icon_tint, false)
        emojiButton = emojiToggle

        val attachMenuButton = view.findViewById<ButtonView>(R.id.attach_btn)
        attachMenuButton.applyIconTint(R.color.icon_tint, false)
        if (hasAttachButton()) {
            attachMenuButton.visibility = View.VISIBLE
        }
        attachMenuButton.setOnClickListener(ChatInputClickListener(this, 3))
        extraButton = attachMenuButton

        val moreButtonView = view.findViewById<ButtonView>(R.id.btn_more)
        moreButtonView.applyIconTint(R.color.icon_tint, false)
        moreButtonView.setOnClickListener(this)
        moreButton = moreButtonView

        val attachments = view.findViewById<AttachmentsContainer>(R.id.attachments_container)
        attachments.setOnListChangeListener(this)
        // The container's maximum follows getAttachLimit.
        attachments.setMax(getAttachLimit())
        val replyMsgListener = RepliedUserListener(2, this)
        attachments.onDummyRemove = replyMsgListener
        val attachRemoveLambda = SpacesChatsLambda(24, this)
        attachments.onRemoveAttach = attachRemoveLambda
        attachmentsContainer = attachments

        // Posted after attachmentsContainer is assigned; it runs after onCreateView returns.
        postUiAction()
        this.rootLayout = view.findViewById(R.id.root_input)

        // A missing "drawable_res" argument reads as 0, which keeps the layout's own background.
        val bgResId = arguments?.getInt("drawable_res") ?: 0
        if (bgResId != 0) {
            rootLayout?.background = SpacesChatsApp.getDrawable(bgResId)
        }

        val themedContext = ThemeContext(activity, 2132083075)
        // moreButton was assigned just above, so the !! holds here; the menu is anchored to it.
        val moreButtonRef = moreButton!!
        val popupMenu = AttachMenu(themedContext, moreButtonRef)
        val menuInflater = MenuInflater(themedContext)
        menuInflater.inflate(2131689472, popupMenu.menuBuilder)
        popupMenu.listener = this
        attachMenu = popupMenu

        placeholderView = view.findViewById(R.id.root_quote_placeholder)
        val quoteTextView = view.findViewById<TextView>(R.id.reply_message)
        quoteTextView.movementMethod = LinkMovementMethod.getInstance()
        previewText = quoteTextView

        val placeholderLabel = view.findViewById<TextView>(R.id.quote_placeholder)
        placeholderLabel.setOnClickListener(this)
        placeholderLabel.text = defaultHint
        sendTextView = placeholderLabel

        // With noFocus set, the composer opens without the delayed focus request.
        if (!noFocus) {
            requestInputFocus()
        }

        if (loadDraftOnStart) {
            val model: ReplyViewModel by viewModels(ownerProducer = { requireActivity() })
            val value = model.getItem(chatId.toString())
            value.isPrivate.value = true
        }

        return view
    }

    /**
     * Unregisters the composer from the host activity and the layout listener, and drops the popup
     * and picker. The popup is not dismissed here because onPause, which runs first, has already
     * dismissed it. View fields stay set until onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val mediaViewer = activity as MediaViewerActivity?
        if (mediaViewer != null) {
            val weakRefs = mediaViewer.composerRefs
            if (!weakRefs.isNullOrEmpty()) {
                val key = WeakRefKey(this)
                mediaViewer.composerRefs!!.remove(key)
            }
        }
        // rootView is cleared only when a listener was present, and the listener is nulled in
        // either case.
        if (layoutListener != null) {
            val treeObserver = rootView?.viewTreeObserver
            treeObserver?.removeOnGlobalLayoutListener(layoutListener)
            rootView = null
        }
        layoutListener = null
        emojiPopup = null
        attachHelper = null
    }

    /**
     * Clears the view references that onDestroyView leaves in place.
     */
    override fun onDestroy() {
        super.onDestroy()
        inputField = null
        quoteContainer = null
        bottomPanel = null
        emojiPanel = null
        quoteCloseButton = null
        emojiButton = null
        moreButton = null
        attachmentsContainer = null
        rootLayout = null
        attachMenu = null
        placeholderView = null
        previewText = null
        sendTextView = null
        emojiContainer = null
        summaryLayout = null
        summaryText = null
        formatPanel = null
        extraButton = null
    }

    /**
     * Drops pending typing messages and closes the popup without a focus request. Clearing focus
     * then makes onFocusChange restore the saved orientation.
     */
    override fun onPause() {
        super.onPause()
        handler?.removeMessages(0)
        dismissPopup(requestInput = false)

        if (inlineMode) {
            isLoading = false
            keyboardRestore = false
            AppUtils.hideKeyboard(inputField)
        }

        val field = inputField
        field?.clearFocus()
    }

    /**
     * After onDestroyView the picker is null, so permission results arriving then are dropped.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val picker = attachHelper
        picker?.onPermissionResult(requestCode, permissions, grantResults)
    }

    /**
     * TextWatcher requires both callbacks; only onTextChanged does work.
     */
    override fun afterTextChanged(s: Editable?) = Unit

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    /**
     * Ignores events while the fragment is not added, because both branches use requireActivity.
     * Event 46 carries chat id, attachment id, URI and an optional selection start (default 0),
     * and it sets the reply selection only for the current chat. Event 39 attaches the given model
     * once and unregisters itself from 39.
     */
    override fun onEvent(eventCode: Int, vararg args: Any?) {
        if (!isAdded) {
            return
        }
        when (eventCode) {
            46 -> {
                // A first or second argument of another type makes these casts throw.
                val chatIdArg = args[0] as Int
                val attachId = args[1] as Int
                val attachUri = args[2] as String
                val selectionStart = args.getOrNull(3) as? Int ?: 0

                if (chatId == chatIdArg) {
                    val model: ReplyViewModel by viewModels(ownerProducer = { requireActivity() })
                    val item = model.getItem(chatId.toString())
                    item.repliedUser.value = RepliedUser(attachUri, attachId, selectionStart)
                }
            }
            39 -> {
                val attachment = args[0] as AttachModel?
                val container = attachmentsContainer
                if (container != null) {
                    // The refresh task is posted so it runs after this handler returns.
                    val task = UpdateAttachmentsTask(container, 1)
                    SpacesChatsApp.postToMainThread(task)
                }
                if (attachment != null) {
                    attachModel(attachment, true)
                }
                val model: ReplyViewModel by viewModels(ownerProducer = { requireActivity() })
                ListenerRegistry.instance.unregister(this, 39)
                val field = inputField
                // Only the focusRunnable field instance is removed; kind 0 runnables posted by
                // requestInputFocus stay queued.
                field?.removeCallbacks(focusRunnable)
            }
        }
    }

    /**
     * Saves the parcelable attachments, the text as a plain string, the pending picker URI (or ""
     * when none) and the private flag.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val container = attachmentsContainer
        outState.putParcelableArrayList("attachments", container?.getParcelableAttachments())
        val field = inputField
        outState.putCharSequence("text", field?.text.toString())

        val uriString = if (getAttachHelper().pendingUri == null) {
            ""
        } else {
            getAttachHelper().pendingUri.toString()
        }
        outState.putString("attachmentUri", uriString)

        outState.putBoolean("private", isPrivate)
    }

    /**
     * Binds the observers with viewLifecycleOwner, so they detach on their own when the view is
     * destroyed; switchChat must keep this field-to-observer pairing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val model: ReplyViewModel by viewModels(ownerProducer = { requireActivity() })
        val item = model.getItem(chatId.toString())
        item.text.observe(viewLifecycleOwner, textObserver)
        model.getItem(chatId.toString()).attachments.observe(viewLifecycleOwner, errorObserver)
        model.getItem(chatId.toString()).isPrivate.observe(viewLifecycleOwner, flagObserver)
        model.getItem(chatId.toString()).attachmentUri.observe(viewLifecycleOwner, countObserver)
        model.getItem(chatId.toString()).repliedUser.observe(viewLifecycleOwner, draftObserver)
    }

    /**
     * Removal posts kind 1 of the same task that attachModel posts as kind 0.
     */
    override fun onAttachRemove(attachment: AttachModel) {
        SpacesChatsApp.postToMainThread(AttachmentUploadTask(this, attachment, 1))
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The quote_placeholder label is the send control; onEditorAction routes the
            // keyboard's send action here too.
            R.id.quote_placeholder -> {
                val field = inputField ?: return
                val inputText = field.text.toString()
                var start = 0
                var end = inputText.length - 1
                var foundNonWhitespace = false

                // Trims characters with code 32 or below from both ends. For "  hi \n", start
                // stops at 2, end falls from 5 to 3, and the result is "hi". For an all-blank
                // input, start passes end and the result is "".
                while (start <= end) {
                    val char = if (!foundNonWhitespace) inputText[start] else inputText[end]
                    val isWhitespace = char.code <= 32

                    if (!foundNonWhitespace) {
                        if (!isWhitespace) {
                            foundNonWhitespace = true
                        } else {
                            start++
                        }
                    } else if (isWhitespace) {
                        end--
                    } else {
                        break
                    }
                }

                val trimmedInput = inputText.subSequence(start, end + 1).toString()
                var messageToSend: String = trimmedInput

                // Avoid sending duplicate recent links
                val lastLink = if (recentLinks.isEmpty()) "" else recentLinks.last()
                if (!TextUtils.isEmpty(lastLink) && lastLink == trimmedInput) {
                    messageToSend = ""
                }

                // Validate input
                if (this !is NewMessageDialog.MessageInputArea &&
                    TextUtils.isEmpty(messageToSend) &&
                    (attachmentsContainer == null || attachmentsContainer!!.getAttachments().isEmpty())
                ) {
                    var activity: MediaViewerActivity? = null
                    val contextObj = context
                    if (contextObj is MediaViewerActivity) {
                        activity = contextObj
                    }
                    activity?.showMessageWithLink(
                        -1,
                        SpacesChatsApp.getString2(R.string.chat_error_empty),
                        ""
                    )
                    return
                }

                // Check for attachment upload completion
                val attachments = attachmentsContainer?.attachments
                if (!attachments.isNullOrEmpty()) {
                    for (attachment in attachments) {
                        // A null entry counts as still loading, and this check runs before the
                        // failure check, so a loading attachment shows the wait message even if
                        // another one has failed.
                        if (attachment == null || attachment.isLoading) {
                            var activity: MediaViewerActivity? = null
                            val contextObj = context
                            if (contextObj is MediaViewerActivity) {
                                activity = contextObj
                            }
                            activity?.showMessageWithLink(
                                -1,
                                SpacesChatsApp.getString2(R.string.chat_wait_upload),
                                ""
                            )
                            return
                        }
                    }
                }

                // Check for failed uploads
                val attachmentsForError = attachmentsContainer?.attachments
                if (!attachmentsForError.isNullOrEmpty()) {
                    for (attachment in attachmentsForError) {
                        if (attachment != null && attachment.isLoadError) {
                            var activity: MediaViewerActivity? = null
                            val contextObj = context
                            if (contextObj is MediaViewerActivity) {
                                activity = contextObj
                            }
                            activity?.showMessageWithLink(
                                -1,
                                SpacesChatsApp.getString2(R.string.chat_error_upload_failed),
                                ""
                            )
                            return
                        }
                    }
                }

                // Show the more button while attachments are present
                if (attachmentsContainer != null && attachmentsContainer!!.getAttachments().size > 0) {
                    moreButton?.visibility = View.VISIBLE
                }

                // Prepare and send the message
                val attachmentsToSend = attachmentsContainer?.getAttachments()
                val replyTo: BaseMessageModel? = replyMessage
                // A positive id in pendingState selects its msgId and sends its id and name.
                // Otherwise fallbackIndex is the reply id and both selection arguments are null.
                // The empty RepliedUser("", 0, 0) always takes the fallback branch.
                val replyId = if (pendingState.id > 0) pendingState.msgId else fallbackIndex
                // For example, a pendingState with id 5, msgId 42 and name "x" sends reply id 42
                // with 5 and "x".
                val selectedMessages = if (pendingState.id > 0) pendingState.id else null
                val selectedText = if (pendingState.id > 0) pendingState.name else null

                sendMessage(
                    messageToSend,
                    attachmentsToSend,
                    replyTo,
                    replyId,
                    selectedMessages,
                    selectedText,
                    isPrivate
                )
            }

            R.id.btn_more -> {
                // The popup is shown only when not already showing, anchored to the more button
                // given to AttachMenu in onCreateView.
                val menu = attachMenu ?: return
                val popup = menu.menuPopup
                if (!popup.isShowing) {
                    if (popup.anchor == null) {
                        throw IllegalStateException("MenuPopupHelper cannot be used without an anchor")
                    }
                    popup.show(0, 0, false, false)
                }
            }

            R.id.btn_emoji_smile -> {
                inputField ?: return
                if (emojiPopup?.isShowing != true) {
                    // In inline mode the popup is not opened here; the keyboard is hidden and
                    // pendingHide is set instead.
                    if (inlineMode) {
                        AppUtils.hideKeyboard(inputField)
                        pendingHide = true
                        return
                    }
                    showPopup()
                } else {
                    dismissPopup(requestInput = false)
                }
            }

            R.id.btn_plus_close -> {
                // Only the quote and replyMessage are cleared; pendingState and the item's
                // repliedUser keep their values.
                quoteContainer?.visibility = View.GONE
                replyMessage = null
            }
        }
    }

    /**
     * The keyboard's send action acts as a tap on the send label. Returning false leaves the event
     * unconsumed, so the editor's default handling also runs.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            onClick(sendTextView!!)
        }
        return false
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val requester = inputField ?: return
        // Focus events are matched by view id, so only the input field updates hasFocus and the
        // orientation.
        if (v?.id == requester.id) {
            this.hasFocus = hasFocus
        }

        if (v?.id == requester.id) {
            val activity = activity ?: return
            if (hasFocus) {
                savedOrientation = activity.requestedOrientation
                activity.requestedOrientation = 14
            } else {
                // Restores what was saved on focus; the initial -1 is restored if the field loses
                // focus without having gained it.
                activity.requestedOrientation = savedOrientation
            }
        }
    }

    /**
     * Every key event on the field tries to close the popup, and only the event that actually
     * closes a showing popup is consumed.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean = dismissPopup(false)

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val picker = getAttachHelper()
        val attachLimit = getAttachLimit()
        val container = attachmentsContainer
        val currentCount: Int = container?.getAttachments()?.size ?: 0
        // The picker may take only the free slots: a limit of 10 with 3 attached leaves 7, and a
        // full container leaves 0.
        picker.limit = attachLimit - currentCount
        fromMenu = true
        val menuPicker = getAttachHelper()
        val requestCode = getMenuRequestCode()
        return menuPicker.launchPickerWithId(item.itemId, requestCode, 7)
    }

    /**
     * Signals typing on every change, offers a link preview for a newly inserted URL, then stores
     * the whole text in the current item.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        handler?.sendEmptyMessage(0)

        // Only the inserted span is checked: typing "a" after "hello" gives start 5 and count 1,
        // so sText is "a", while a pasted URL arrives whole.
        val sText = s.subSequence(start, start + count).toString()
        // This return, and the one for URIs accepted by isTrustedUri or isKnownHost, also skip the
        // item.text write below, so the model keeps its previous text until the next change.
        if (recentLinks.contains(sText)) {
            return
        }
        if (URLUtil.isValidUrl(sText)) {
            val uri = Uri.parse(sText)
            if (AppUtils.isTrustedUri(uri) || AppUtils.isKnownHost(uri)) {
                return
            }
            val chatTypeCode = getChatType()
            val listener = DenyActionListener(this, 13, sText)

            // Ask the server for a preview image of the pasted link
            val requestParams = RequestParams()
            val app = SpacesChatsApp.instance!!
            // The request carries the app's session key under "CK" and the link under "link"; chat
            // types 19 and 80 add an "Ss" parameter by two different routes.
            requestParams.add("CK", app.sessionKey())
            requestParams.add("link", sText)
            if (chatTypeCode == 19) {
                requestParams.add("Ss", 1)
            } else if (chatTypeCode == 80) {
                Logger2.applyParam(1, requestParams, "Talk", 1, "Ss")
            }

            val request = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/files"), "getImage", requestParams)
            // The JSON reply is routed to a DenyActionListener of kind 13 that holds the link
            // text.
            request.responseHandler = JsonResponseRouter(listener, 6)
            request.execute()
        }

        val model: ReplyViewModel by viewModels(ownerProducer = { requireActivity() })
        val item = model.getItem(chatId.toString())
        item.text.value = s.toString()
    }

    /**
     * Reports the error through AttachPicker, then reassigns the same attachment list, which makes
     * the attachments observer run again with it.
     */
    override fun onUploadError(error: Exception) {
        getAttachHelper()
        AttachPicker.reportError(activity, error)

        val model: ReplyViewModel by viewModels(ownerProducer = { requireActivity() })
        val item = model.getItem(chatId.toString())
        item.attachments.value = item.attachments.value
    }

    /**
     * Posts the kind 0 upload task. With prejudice set and a recent link present, it also records
     * the link under the key "uploadType outerId", so type 2 with outer id 77 maps "2 77" to that
     * link.
     */
    fun attachModel(attachModel: AttachModel, prejudice: Boolean) {
        val uploadTask = AttachmentUploadTask(this, attachModel, 0)
        SpacesChatsApp.postToMainThread(uploadTask)

        if (prejudice && recentLinks.isNotEmpty()) {
            val lastLink = recentLinks.last()
            val uploadKey = "${attachModel.uploadType} ${attachModel.outerId}"
            pendingReplies[uploadKey] = lastLink
        }
    }
}
