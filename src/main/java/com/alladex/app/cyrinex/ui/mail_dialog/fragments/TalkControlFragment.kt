/*
 * Builds and runs the settings screen for one mail talk: title, avatar, attachment count,
 * notification switch, member list, and the leave, restore and personal actions. onCreate reads
 * the contact and talk info from the arguments, and onCreateView builds every view from them, so
 * onCreate must run first. Clicks and switch changes go to listener objects built with this
 * fragment and a mode number. A pull to refresh reloads the talk info through TalkControlCallback.
 * A new avatar id can come from the picker result, from a finished upload or from onAttachDeleted,
 * and each path ends in updateAvatar, which sends the edit request. Member callbacks find the
 * matching row in members_layout by model id and post an update for it.
 */
package com.alladex.app.cyrinex.ui.mail_dialog.fragments

import upload.UploadListener

import app.attach.AppUtils
import app.attach.AttachPicker
import app.chat.ui.PullToRefreshFragment
import app.util.BundleUtils
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as PickerContract
import app.mail.dialog.TalkControlButtonListener
import app.mail.dialog.TalkControlCallback
import app.mail.dialog.TalkControlMenuListener as TalkControlClickListener
import app.mail.dialog.TalkResponseHandler
import app.mail.dialog.TalkViewUpdater
import app.chat.handlers.MultiClickListener
import members.MemberViewUpdater
import app.upload.RequestParams
import app.responses.ResponseHandler
import sync.TalkRequests
import app.contacts.MemberStateListener
import app.contacts.MemberView as TalkMemberView
import androidx.core.text.HtmlCompat as HtmlUtils
import app.widgets.ConfirmClickListener

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.mail.TalkInfoModel
import com.alladex.app.cyrinex.models.mail.TalkMemberModel
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.views.CorneredImageView
import com.alladex.app.cyrinex.views.EditTextWithClearFocus
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.base.SwitchView
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection

/**
 * As UploadListener it turns a finished upload into the new avatar or shows the upload error, and
 * as MemberStateListener it is set on every member row built in onCreateView.
 */
class TalkControlFragment : PullToRefreshFragment(), UploadListener, MemberStateListener {

    /**
     * View fields are filled in onCreateView and set back to null in onDestroyView, so any use
     * outside the view's lifetime must allow null. This layout's children are the header row, then
     * one row per member, then the optional all-members button.
     */
    private var membersLayout: LinearLayout? = null
    var notifySwitch: SwitchView? = null
    var attachesButton: ButtonView? = null
    private var avatarButton: ButtonView? = null
    private var avatarView: CorneredImageView? = null
    private var titleEdit: EditTextWithClearFocus? = null
    private var titleBlock: LinearLayout? = null
    private var avatarBlock: LinearLayout? = null
    private var inviteButton: ButtonView? = null
    var scrollView: ScrollView? = null
    private var picker: AttachPicker? = null
    /**
     * Taken from the "contact" argument in onCreate. reloadContent, updateAvatar, onCreateView and
     * onMemberRemoved use it with !!, so they throw if the fragment was created without arguments.
     */
    var contact: ContactModel? = null
    /**
     * Taken from the "info" argument. onCreateView builds every block from it, and onMemberRemoved
     * keeps its members list in step with removals.
     */
    var talkInfo: TalkInfoModel? = null

    // The names the talk's runnables and listeners read these views and helpers under.
    val hostActivity get() = activity
    val membersContainer get() = membersLayout
    // The header row of members_layout, kept so that a rebuild of the member rows puts it back first.
    var membersHeader: View? = null
    val bottomView get() = inviteButton
    val nameView get() = titleEdit
    val avatarPlaceholder get() = avatarButton
    // The avatar's button, hidden while the talk has no avatar and shown once a new one is set.
    val loadingView get() = avatarButton
    val avatarImage get() = avatarView
    val creatorBlock get() = avatarBlock
    /**
     * Like requests(), this getter goes through picker(), so reading it creates the picker when
     * none exists yet.
     */
    val attachPicker get() = picker()

    fun requests(): AttachPicker = picker()

    // A file that the media picker hands back becomes the new avatar.
    fun onAttachDeleted(attachId: Int) = updateAvatar(attachId)

    /**
     * Declared as a property initializer, so the launcher is registered while the fragment is
     * constructed; the Activity Result API requires this to happen before the fragment is started.
     * picker() runs first so the picker exists before the static handler receives the result with
     * this fragment.
     */
    val pickerLauncher = registerForActivityResult(PickerContract()) { result ->
        picker()
        AttachPicker.activityResult(result, this)
    }

    /**
     * A pull to refresh asks the server again for this contact's talk info, and the reply comes
     * back to this fragment through TalkControlCallback.
     */
    override fun reloadContent() {
        TalkRequests.loadTalkInfo(contact!!, TalkControlCallback(this, 2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pull to refresh and the picker are set up before the arguments check, so they exist even
        // when the early return below is taken.
        initPullToRefresh()
        picker()
        // Without arguments, contact and talkInfo stay null, and onCreateView then fails on
        // talkInfo!!.
        if (arguments == null) {
            return
        }
        contact = requireArguments().getParcelable("contact")
        talkInfo = requireArguments().getParcelable("info")
        BundleUtils.observe(this, TalkResponseHandler(this, 0))
    }

    override fun getScrollableView(): View? {
        return scrollView
    }

    /**
     * The views are dropped so the fragment, which can outlive its view, does not hold them.
     * contact and talkInfo stay, so a later onCreateView rebuilds the same screen from them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        scrollView = null
        avatarBlock = null
        titleBlock = null
        titleEdit = null
        avatarButton = null
        avatarView = null
        attachesButton = null
        notifySwitch = null
        inviteButton = null
        membersLayout = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_manage_talk, container, false)
        scrollView = view.findViewById(R.id.scrollView)
        avatarBlock = view.findViewById(R.id.avatar_block)
        titleBlock = view.findViewById(R.id.title_block)
        // Only the creator gets the title editor, the avatar editor and the statistics button. For
        // everyone else the avatar block is hidden and titleEdit, avatarButton and avatarView stay
        // null, so nameView, avatarPlaceholder, loadingView and avatarImage return null.
        if (talkInfo!!.isCreator()) {
            titleEdit = view.findViewById(R.id.title_edit)
            // A local copy lets the null check smart-cast the mutable field. The title is HTML
            // text turned into styled text with flag 0 (legacy mode), and it must be non-null for
            // a creator.
            val titleEdit = titleEdit
            if (titleEdit != null) {
                titleEdit.setText(HtmlUtils.fromHtml(talkInfo!!.title!!, 0))
                titleEdit.setImeOptions(EditorInfo.IME_ACTION_DONE)
                val cancelIcon = view.findViewById<ImageView>(R.id.cancel_title_button)
                cancelIcon.setOnClickListener(MultiClickListener(titleEdit, cancelIcon, this, 4))
            }
            val avatarButton = view.findViewById<ButtonView>(R.id.edit_avatar_button)
            if (talkInfo!!.noAvatar()) {
                avatarButton.setVisibility(View.GONE)
            }
            avatarButton.applyIconTint(2131100608, false)
            // Layer 0 fills the whole button with crm_base_background_other, and layer 1 is inset
            // 1dp at top and bottom. On a 48dp-high button, layer 1 covers dp 1 to 47, so the
            // first colour shows as a 1dp line above and below.
            val bottomBorder = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(SpacesChatsApp.resHelper.getColor(R.color.crm_base_background_other))
            }
            val surfaceBackground = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(SpacesChatsApp.resHelper.getColor(R.color.crm_generic_selector_app_background))
            }
            val background = LayerDrawable(arrayOf<Drawable>(bottomBorder, surfaceBackground)).apply {
                setLayerInset(1, 0, AppUtils.dpToPxInt(1), 0, AppUtils.dpToPxInt(1))
            }
            avatarButton.setBackground(background)
            avatarButton.setOnClickListener(TalkControlButtonListener(this, avatarButton, 6))
            this.avatarButton = avatarButton
            val statisticsButton = view.findViewById<ButtonView>(R.id.statistics_button)
            statisticsButton.applyIconTint(2131099727, false)
            statisticsButton.setOnClickListener(TalkControlClickListener(this, 3))
            val avatarView = view.findViewById<CorneredImageView>(R.id.avatar_image)
            SpacesChatsApp.resHelper.apply {
                avatarView.setColorBackground(getColor(R.color.common_image_transparent_background))
                // With an avatar, the image view takes its size from the avatar's dp width and
                // height and loads its url, which must then be non-null. Without one, the view
                // keeps its layout size and loads nothing.
                talkInfo!!.avatar?.let {
                    avatarView.setWidth(AppUtils.dpToPx(it.width))
                    avatarView.setHeight(AppUtils.dpToPx(it.height))
                    loadPlaceholderImage(it.url!!, avatarView)
                }
            }
            this.avatarView = avatarView
        } else {
            avatarBlock?.setVisibility(View.GONE)
        }
        val attachesButton = view.findViewById<ButtonView>(R.id.attaches_button)
        attachesButton.setCount(talkInfo!!.attachesCnt)
        attachesButton.showLeadingView()
        attachesButton.applyIconTint(2131099677, false)
        attachesButton.setOnClickListener(TalkControlButtonListener(this, attachesButton, 0))
        this.attachesButton = attachesButton
        val notifySwitch = view.findViewById<SwitchView>(R.id.notify_switch)
        // The switch is only ever turned on here, and its listener is attached afterwards, so this
        // initial setState cannot reach TalkControlCallback.
        if (talkInfo!!.isNotify()) {
            notifySwitch.setState(true)
        }
        notifySwitch.setSwitchListener(TalkControlCallback(this, 1))
        this.notifySwitch = notifySwitch
        val membersLayout = view.findViewById<LinearLayout>(R.id.members_layout)
        // The header row at index 0 is saved before the member rows are appended after it.
        membersHeader = membersLayout.getChildAt(0)
        // members must be non-null. Each member gets the contact's outerId as its contactId before
        // display builds its row, the row must be a TalkMemberView, and this fragment becomes its
        // state listener.
        for (member in talkInfo!!.members!!) {
            member.contactId = contact!!.outerId
            val memberView = member.display(requireContext()) as TalkMemberView
            memberView.setStateListener(this)
            membersLayout.addView(memberView)
        }
        // The all-members button is appended after the last member row, and only when the talk
        // supplies non-empty text for it.
        if (!talkInfo!!.allMembersText.isNullOrEmpty()) {
            val allMembersButton = ButtonView(SpacesChatsApp.resHelper.resolveContext(activity), null, talkInfo!!.allMembersText!!, true)
            allMembersButton.showLeadingView()
            allMembersButton.applyIconTint(2131099746, false)
            allMembersButton.setOnClickListener(TalkControlButtonListener(allMembersButton, this, 1))
            membersLayout.addView(allMembersButton as View)
        }
        this.membersLayout = membersLayout
        val inviteButton = view.findViewById<ButtonView>(R.id.invite_button)
        inviteButton.applyIconTint(2131099746, false)
        inviteButton.setOnClickListener(TalkControlButtonListener(inviteButton, this, 2))
        this.inviteButton = inviteButton
        val actionButton = view.findViewById<ButtonView>(2131362088)
        actionButton.applyIconTint(2131099747, false)
        actionButton.setOnClickListener(TalkControlButtonListener(this, actionButton, 3))
        val restoreButton = view.findViewById<ButtonView>(R.id.restore_button)
        restoreButton.applyIconTint(2131099747, false)
        val message = SpacesChatsApp.resHelper.getString2(R.string.restore_confirm)
        // The click goes first to ConfirmClickListener, which is given the restore_confirm text
        // and the TalkControlButtonListener to hand on to.
        restoreButton.setOnClickListener(ConfirmClickListener(restoreButton, null, null, null, message, TalkControlButtonListener(restoreButton, this, 4)))
        val leaveButton1 = view.findViewById<View>(R.id.leave_item) as ButtonView
        val leaveButton2 = view.findViewById<View>(R.id.delete_item) as ButtonView
        // Exactly one of delete_item and leave_item is shown: delete_item when the contact's list
        // value is 3, leave_item for any other value. Each is wired to a different
        // TalkControlClickListener number.
        if (contact!!.list == 3) {
            leaveButton2.applyIconTint(2131099747, false)
            leaveButton2.setOnClickListener(TalkControlClickListener(this, 0))
            leaveButton2.setVisibility(View.VISIBLE)
            leaveButton1.setVisibility(View.GONE)
        } else {
            leaveButton1.applyIconTint(2131099747, false)
            leaveButton1.setOnClickListener(TalkControlClickListener(this, 1))
            leaveButton2.setVisibility(View.GONE)
            leaveButton1.setVisibility(View.VISIBLE)
        }
        val personalButton = view.findViewById<View>(R.id.personal_item) as ButtonView
        personalButton.applyIconTint(2131100608, false)
        personalButton.setOnClickListener(ConfirmClickListener(personalButton, null, null, TalkViewUpdater(this, 4), SpacesChatsApp.resHelper.getString2(R.string.personal_help), TalkControlClickListener(this, 2)))
        return view
    }

    /**
     * Each time this screen comes back, the MailActivity's shared chrome is reset and pointed at
     * this contact, and the refresh layout is limited to pulls from the top. Under any other host
     * activity, only the direction is set.
     */
    override fun onResume() {
        super.onResume()
        (activity as? MailActivity)?.apply {
            hideAttachments()
            resetToolbar()
            hideProgress()
            hideInputPanel()
            setContact(this@TalkControlFragment.contact)
            hideOverlay()
        }
        (refreshLayoutRef.get() as SwipyRefreshLayout?)?.setDirection(SwipyRefreshLayoutDirection.TOP)
    }

    /**
     * Only the first returned model is used: if two files come back, models[0].outerId becomes the
     * avatar and the second is ignored. An id of -1, or an empty list, changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            if (resultCode == Activity.RESULT_OK) {
                val models = picker().parseResult(requestCode, data, this)
                if (!models.isNullOrEmpty() && models[0]!!.outerId != -1) {
                    updateAvatar(models[0]!!.outerId)
                }
            }
        } finally {
            // This runs whether the result was cancelled, empty or threw, so the next pick does
            // not start from a leftover uri.
            picker().pendingUri = null
        }
    }

    /**
     * Uses the field rather than picker(), so a permission result that arrives before any picker
     * exists is dropped instead of creating one.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        picker?.onPermissionResult(requestCode, permissions, grantResults)
    }

    /**
     * Creates the picker on the first call and returns the same instance afterwards. onCreate
     * calls it, so it normally exists before any result or upload comes in.
     */
    fun picker(): AttachPicker {
        if (picker == null) {
            picker = AttachPicker(SpacesChatsApp.resHelper.resolveContext(activity), this, 1, 2131362644)
        }
        return picker!!
    }

    override fun onAttachUploaded(model: AttachModel) {
        updateAvatar(model.outerId)
    }

    /**
     * Sends a talkAvatarEdit request with the session key, the contact's talkId and the new avatar
     * id. The screen is not changed here; the reply goes through ResponseHandler to
     * TalkControlCallback with this fragment. Needs contact and SpacesChatsApp.instance to be
     * non-null.
     */
    fun updateAvatar(avatarId: Int) {
        val contact = contact!!
        val callback = TalkControlCallback(this, 0)
        val params = RequestParams()
        val app = SpacesChatsApp.instance!!
        params.put("CK", app.sessionKey())
        params.put("Talk", contact.talkId)
        params.put("Avatar", avatarId)
        val request = e_2.L(e_2.t("api/mail"), "talkAvatarEdit", params)
        request.responseHandler = ResponseHandler(22, callback)
        request.execute()
    }

    override fun onUploadError(e: Exception) {
        picker()
        AttachPicker.showError(activity, e)
    }

    /**
     * Each member callback scans every child of members_layout and posts a MemberViewUpdater, with
     * its own mode number, for each TalkMemberView whose model id matches. The header and the
     * all-members button fail the type check, and a destroyed view gives a child count of zero, so
     * nothing happens then.
     */
    override fun onMemberActionFailed(model: TalkMemberModel) {
        val membersLayout = membersLayout
        val childCount = membersLayout?.getChildCount() ?: 0
        for (index in 0 until childCount) {
            val view = membersLayout?.getChildAt(index)
            if (view is TalkMemberView && view.getCurrentModelId() == model.outerId) {
                SpacesChatsApp.resHelper.postUiCommand(MemberViewUpdater(view, 3))
            }
        }
    }

    override fun onMemberDeleted(model: TalkMemberModel) {
        val membersLayout = membersLayout
        val childCount = membersLayout?.getChildCount() ?: 0
        for (index in 0 until childCount) {
            val view = membersLayout?.getChildAt(index)
            if (view is TalkMemberView && view.getCurrentModelId() == model.outerId) {
                SpacesChatsApp.resHelper.postUiCommand(MemberViewUpdater(view, 1))
            }
        }
    }

    /**
     * Besides reloading the contact's subtitle and updating the row, this removes the member from
     * talkInfo.members, so a later rebuild in onCreateView no longer shows it.
     */
    override fun onMemberRemoved(model: TalkMemberModel) {
        contact!!.loadSubtitle(TalkViewUpdater(this, 1))
        val membersLayout = membersLayout
        val childCount = membersLayout?.getChildCount() ?: 0
        for (index in 0 until childCount) {
            val view = membersLayout?.getChildAt(index)
            if (view is TalkMemberView && view.getCurrentModelId() == model.outerId) {
                SpacesChatsApp.resHelper.postUiCommand(MemberViewUpdater(view, 2))
            }
        }
        talkInfo?.members?.removeIf { talkMemberModel -> talkMemberModel.outerId == model.outerId }
    }
}
