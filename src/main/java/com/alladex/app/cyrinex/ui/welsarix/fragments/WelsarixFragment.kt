/*
 * Shows one user's profile page, chosen by the "name" argument, and keeps it current. After the
 * view is built, getUser, getCommon and getSections requests go to api/welsarix, and each answer
 * goes to a WelsarixResultHandler told apart by an integer code. Registry events rebind the page:
 * they update friend flags on the bound user and post a WelsarixUserPageBinder to the main thread.
 * One lazily created AttachPicker serves picture results, permission results and upload errors,
 * and its _pendingUri is cleared after every result. View fields are cleared in onDestroyView and
 * the registry listener is removed in onDestroy, so late events find no header and return.
 */
package com.alladex.app.cyrinex.ui.welsarix.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import app.welsarix.tasks.WelsarixPhotoResultHandler
import app.welsarix.tasks.WelsarixResultHandler
import app.welsarix.tasks.WelsarixUserPageBinder
import app.attach.AttachPicker
import app.attach.EventListener
import app.attach.ListenerRegistry
import app.widgets.ButtonClickListener
import app.chat.async.ContactTask2
import app.chat.format.PageItem
import app.chat.format.TrackPlayerView
import app.chat.handlers.ActionClickListener
import app.chat.ui.PullToRefreshFragment
import app.chat.ui.TextareaDeferredAction
import app.contacts.MultiClickListener
import app.contracts.StartActivityContract
import app.dispatch2.ActionRunnable
import upload.UploadListener
import logging.Logger2
import app.responses.ResponseHandler
import app.upload.RequestParams
import app.attach.AppUtils
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.user.friend.AddFriendModel
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.views.base.ButtonView
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection as SwipyDirection
import androidx.fragment.app.setFragmentResultListener
import ui.users.UserProfileView

/**
 * The view fields are set in onCreateView and set back to null in onDestroyView, so code that runs
 * outside that span must treat them as absent.
 */
class WelsarixFragment : PullToRefreshFragment(), EventListener, UploadListener {
    var userNameView: TextView? = null
    var mediaFilesContainer: LinearLayout? = null
    var aboutView: TextView? = null
    var genderView: TextView? = null
    var ageView: TextView? = null
    /**
     * Comes from the "name" argument and is empty without one. It keys all three requests, the
     * code 50 comparison, the menu title and isCurrentUser.
     */
    var userName: String = ""
    var userCityView: TextView? = null
    var userCountryView: TextView? = null
    var userRegionView: TextView? = null
    var askButton: TextView? = null
    var usersOption0View: TextView? = null
    var usersOption1View: TextView? = null
    var usersOption2View: TextView? = null
    var friendshipSection: LinearLayout? = null
    var usersOptionsSection: LinearLayout? = null
    var trackLayout: RelativeLayout? = null
    var scrollView: NestedScrollView? = null
    /**
     * Only ever cleared in this class. Every reader here checks it for null before use, so a page
     * without a bound header ignores avatar and friend events.
     */
    var userProfileView: UserProfileView? = null
    /** The bound profile header under the name its binder and avatar tasks use. */
    var userProfile: UserProfileView? by this::userProfileView
    var attachPicker: AttachPicker? = null
    // Shown until getUser answers, then the content; getUser's or getSections' error replaces it.
    var loadingView: View? = null
    var errorView: TextView? = null
    var profileContainer: LinearLayout? = null
    var sectionsContainer: LinearLayout? = null
    // The getCommon fields (CommonWelsarixModel), filled by ActionRunnable 22.
    var regDateView: TextView? = null
    var rateView: TextView? = null
    var ratePositionView: TextView? = null
    var phoneView: TextView? = null
    var postView: TextView? = null
    var postDivider: View? = null
    var lastVisitView: TextView? = null
    var onlineTimeView: TextView? = null
    var viewsView: TextView? = null
    var viewsDivider: View? = null
    /** The scrolling content, hidden when the page fails to load. */
    val contentView: View? get() = scrollView
    /** The track player's container; the player's remover hides it. */
    val progressView: View? get() = trackLayout
    /** The profile header shows the avatar: photo delete and avatar events reload it there. */
    val avatarView: UserProfileView? get() = userProfile
    /**
     * The same object as avatarView; both read through the delegated userProfile.
     */
    val avatarViewer: UserProfileView? get() = userProfile
    /**
     * Registered as a property initializer, so it exists before the fragment is created, as
     * registerForActivityResult requires. Only the first attachment counts, and only when it is a
     * picture.
     */
    val pickerLauncher =
        registerForActivityResult(StartActivityContract()) { activityResult ->
            try {
                val picker = pickerOrCreate()
                // If parseResult returns null, the !! throws, but the finally block still clears
                // the pending URI.
                val attachments = picker.parseResult(
                    activityResult.requestCode, activityResult.data, this
                )!!
                if (!attachments.isEmpty() && attachments[0] is AttachModel.PictureAttachModel) {
                    val picture = (attachments[0] as AttachModel.PictureAttachModel).picture
                    if (picture != null && userProfileView != null) {
                        // A picture whose outerId is 0 loads with completed = false. A missing
                        // thumbLink becomes an empty URL rather than a null one.
                        val completed = picture.outerId > 0
                        val url = picture.thumbLink ?: ""
                        userProfileView!!.loadAvatar(url, completed)
                    }
                }
            } finally {
                // The URI is cleared on every exit, including exceptions, so a later result never
                // sees a stale one.
                pickerOrCreate()._pendingUri = null
            }
        }

    /**
     * Does the same as pickerLauncher for the older result path, with two differences. Results
     * other than RESULT_OK are skipped, and a non-picture first attachment is dropped by the safe
     * cast instead of being tested with is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            if (resultCode == Activity.RESULT_OK) {
                val attachments = pickerOrCreate().parseResult(requestCode, data, this)!!
                if (!attachments.isEmpty()) {
                    val picture = (attachments[0] as? AttachModel.PictureAttachModel)?.picture
                    if (picture != null) {
                        userProfileView?.loadAvatar(picture.thumbLink ?: "", picture.outerId > 0)
                    }
                }
            }
        } finally {
            pickerOrCreate()._pendingUri = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // requireArguments cannot throw here because arguments was checked just above. A
            // missing key yields "".
            userName = requireArguments().getString("name", "")
        }
        // Subscribes to codes 50, 49, 52, 53, 54, 55 and 60; onEvent reacts only to codes delivered
        // through these registrations.
        ListenerRegistry.addListener(this, 50)
        ListenerRegistry.addListener(this, 49)
        ListenerRegistry.addListener(this, 52)
        ListenerRegistry.addListener(this, 53)
        ListenerRegistry.addListener(this, 54)
        ListenerRegistry.addListener(this, 55)
        ListenerRegistry.addListener(this, 60)
        // Creates the picker while the fragment is attached, so requireActivity inside
        // pickerOrCreate succeeds.
        pickerOrCreate()
        // The pickers answer with the "upload" result (list, code).
        setFragmentResultListener(
            "upload",
            WelsarixPhotoResultHandler(this)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_welsarix, container, false)
        scrollView = view.findViewById(R.id.fragment_welsarix_scroll_content)
        userNameView = view.findViewById(R.id.user_name)
        mediaFilesContainer = view.findViewById(R.id.media_files_container)
        trackLayout = view.findViewById(R.id.track_layout)
        // A new player is built for each view creation. Its remover runs a deferred action with
        // code 26 on this fragment.
        val playerView = TrackPlayerView(requireContext())
        val removeAction = TextareaDeferredAction(26, this)
        playerView.remover = { removeAction() }
        // If the layout has no track_layout, the player is built but never added.
        if (trackLayout != null) {
            trackLayout!!.addView(playerView)
        }
        usersOptionsSection = view.findViewById(R.id.users_options_section)
        aboutView = view.findViewById(R.id.welsarix_about)
        genderView = view.findViewById(R.id.welsarix_gender)
        ageView = view.findViewById(R.id.welsarix_age)
        userCityView = view.findViewById(R.id.welsarix_user_city)
        userCountryView = view.findViewById(R.id.welsarix_user_country)
        userRegionView = view.findViewById(R.id.welsarix_user_region)
        askButton = view.findViewById(R.id.welsarix_ask_button)
        usersOption0View = view.findViewById(R.id.users_option_0)
        usersOption1View = view.findViewById(R.id.users_option_1)
        usersOption2View = view.findViewById(R.id.users_option_2)
        friendshipSection = view.findViewById(R.id.friendship_section)
        loadingView = view.findViewById(R.id.welsarix_loading)
        errorView = view.findViewById(R.id.welsarix_error)
        profileContainer = view.findViewById(R.id.welsarix_profile_container)
        sectionsContainer = view.findViewById(R.id.welsarix_sections_container)
        regDateView = view.findViewById(R.id.welsarix_reg_date)
        rateView = view.findViewById(R.id.welsarix_rate)
        ratePositionView = view.findViewById(R.id.welsarix_rate_position)
        phoneView = view.findViewById(R.id.welsarix_phone)
        postView = view.findViewById(R.id.welsarix_post)
        postDivider = view.findViewById(R.id.welsarix_post_divider)
        lastVisitView = view.findViewById(R.id.welsarix_last_visit)
        onlineTimeView = view.findViewById(R.id.welsarix_online_time)
        viewsView = view.findViewById(R.id.welsarix_views)
        viewsDivider = view.findViewById(R.id.welsarix_views_divider)
        val diaryContainer = view.findViewById<LinearLayout>(R.id.welsarix_diary_container)
        val newsContainer = view.findViewById<LinearLayout>(R.id.welsarix_news_container)
        // findViewById is assumed to find these buttons. A missing id makes the next call throw.
        val btnUserComplaint = view.findViewById<ButtonView>(R.id.btnUserComplaint)
        btnUserComplaint.applyIconTint(R.color.black, false)
        btnUserComplaint.setOnClickListener(
            MultiClickListener(btnUserComplaint, 8, this)
        )
        // Complaint, message and friend buttons are hidden on the signed-in user's own page.
        if (isCurrentUser()) {
            btnUserComplaint.visibility = View.GONE
        }
        val sendMessageButton = view.findViewById<ButtonView>(R.id.button_welsarix_send_message)
        sendMessageButton.applyIconTint(R.color.black, false)
        sendMessageButton.setOnClickListener(
            ButtonClickListener(sendMessageButton, 1)
        )
        if (isCurrentUser()) {
            sendMessageButton.visibility = View.GONE
        }
        val addToFriendsButton = view.findViewById<ButtonView>(R.id.button_welsarix_add_to_friends)
        addToFriendsButton.applyIconTint(R.color.dark_red, false)
        // The friend offer dialog for the profile's user, with the message the user writes.
        addToFriendsButton.setOnClickListener { app.friends.UserInputDialogFragment().apply { arguments = androidx.core.os.bundleOf("user" to userName) }.show(childFragmentManager, "offer") }
        if (isCurrentUser()) {
            addToFriendsButton.visibility = View.GONE
        }
        return view
    }

    /**
     * Drops every view reference so the detached hierarchy is not retained. attachPicker stays,
     * and is created only once per fragment instance.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        userNameView = null
        mediaFilesContainer = null
        aboutView = null
        genderView = null
        ageView = null
        userCityView = null
        userCountryView = null
        userRegionView = null
        askButton = null
        usersOption0View = null
        usersOption1View = null
        usersOption2View = null
        friendshipSection = null
        usersOptionsSection = null
        trackLayout = null
        userProfileView = null
        scrollView = null
        loadingView = null
        errorView = null
        profileContainer = null
        sectionsContainer = null
        regDateView = null
        rateView = null
        ratePositionView = null
        phoneView = null
        postView = null
        postDivider = null
        lastVisitView = null
        onlineTimeView = null
        viewsView = null
        viewsDivider = null
    }

    /**
     * Pairs with the registrations in onCreate, so events keep arriving while only the view is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        ListenerRegistry.removeListener(this)
    }

    /**
     * Results are forwarded only to an existing picker. No picker is created here.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        if (attachPicker != null) {
            attachPicker!!.onPermissionResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Each resume rebuilds the activity menu with two items: the profile name and the settings
     * title, with the second flagged true. It also marks the action bar avatar as selected.
     */
    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.let {
            it.showMenu(
                arrayListOf(
                    PageItem(userName, 0, null, false),
                    PageItem(AppUtils.getString2(R.string.settings_welsarix), 0, null, true)
                )
            )
            it.setupRetryButton()
            val profileFragment = it.actionBarFragment
            if (profileFragment != null) {
                profileFragment.clearSelection()
                profileFragment.avatarContainer?.isSelected = true
            }
        }
        // The cast is to a nullable type, and the safe call skips the direction change when no
        // refresh layout is held.
        val refreshLayout =
            refreshLayoutRef.get() as SwipyRefreshLayout?
        refreshLayout?.setDirection(SwipyDirection.TOP)
    }

    /**
     * Dispatches on the registered codes. Any other code falls to the final return.
     */
    override fun onEvent(code: Int, vararg args: Any?) {
        if (code == 49) {
            if (isAdded && activity != null) {
                // && binds tighter than ||. The request goes out when the host activity is the
                // app's current callback, or when there is no current callback and the activity is
                // the pending one.
                if (activity == SpacesChatsApp.instance!!.currentCallback || SpacesChatsApp.instance!!.currentCallback == null && activity == SpacesChatsApp.instance!!.pendingCallback) {
                    val responseHandler = WelsarixResultHandler(this, 0)
                    val params = RequestParams()
                    Logger2.log(SpacesChatsApp.instance, params, "CK")
                    // photoDelete is sent with the params that were passed through Logger2.log.
                    // Success goes to handler code 0 through ResponseHandler 10.
                    val request = e_2.L(e_2.t("api/welsarix"), "photoDelete", params)
                    request.successCallback = ResponseHandler(
                        10,
                        responseHandler
                    )
                    request.execute()
                }
            }
        } else if (code == 50) {
            // A non-String args[0] throws ClassCastException. Sections reload only when the event
            // names this page's user.
            val usr = args[0] as String
            if (userName == usr) {
                loadSections()
            }
        } else if (code == 60) {
            val result = args[0] as Boolean
            val name = args[1] as String
            // Expects args[0] to be a Boolean and args[1] a String, and hands both to ContactTask2
            // with code 7 on the main thread.
            AppUtils.postToMainThread(ContactTask2(this, result, name, 7))
        } else {
            // Assigned in every 52–55 branch that does not return, so it is set by the post below.
            var r: Runnable
            // Codes 52–55 share one shape: args[0] must equal the bound user's outerId, and then
            // every AddFriendModel in alongButtons is changed. 52 sets alreadyFriends true and
            // binds with mode 0, 53 sets pendingExists true with mode 1, 54 clears alreadyFriends
            // with mode 2, and 55 clears pendingExists with mode 3. For example, event 53 with id
            // 42 on user 42's page binds with mode 1.
            if (code == 52) {
                val userId = args[0] as Int
                if (userProfileView == null) {
                    return
                }
                val user = userProfileView!!.user
                if (user != null && userId == user.outerId) {
                    for (m in user.alongButtons) {
                        if (m is AddFriendModel) {
                            m.alreadyFriends = true
                        }
                    }
                    r = WelsarixUserPageBinder(
                        this, user, 0
                    )
                } else {
                    return
                }
            } else if (code == 53) {
                val userId = args[0] as Int
                if (userProfileView == null) {
                    return
                }
                val user = userProfileView!!.user
                if (user != null && userId == user.outerId) {
                    for (m in user.alongButtons) {
                        if (m is AddFriendModel) {
                            m.pendingExists = true
                        }
                    }
                    r = WelsarixUserPageBinder(
                        this, user, 1
                    )
                } else {
                    return
                }
            } else if (code == 54) {
                val userId = args[0] as Int
                if (userProfileView == null) {
                    return
                }
                val user = userProfileView!!.user
                if (user != null && userId == user.outerId) {
                    for (m in user.alongButtons) {
                        if (m is AddFriendModel) {
                            m.alreadyFriends = false
                        }
                    }
                    r = WelsarixUserPageBinder(
                        this, user, 2
                    )
                } else {
                    return
                }
            } else if (code != 55) {
                return
            } else {
                val userId = args[0] as Int
                if (userProfileView == null) {
                    return
                }
                val user = userProfileView!!.user
                if (user != null && userId == user.outerId) {
                    for (m in user.alongButtons) {
                        if (m is AddFriendModel) {
                            m.pendingExists = false
                        }
                    }
                    r = WelsarixUserPageBinder(
                        this, user, 3
                    )
                } else {
                    return
                }
            }
            // The binder runs on the main thread whichever thread delivered the event.
            AppUtils.postToMainThread(r)
        }
    }

    /**
     * The attachment, which may be null, is handed to ActionRunnable 20 on the main thread.
     */
    override fun onUploadModel(attach: AttachModel?) {
        AppUtils.postToMainThread(ActionRunnable(attach, 20, this))
    }

    /**
     * Starts the three loads one after another; each answer reaches its own handler pair.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        loadUser()
        loadCommon()
        loadSections()
    }

    /**
     * Makes sure the picker exists before the error is reported against the host activity.
     */
    override fun onError(e: Exception) {
        pickerOrCreate()
        AttachPicker.reportError(activity, e)
    }

    /**
     * Success goes to handler code 1 through ResponseHandler 5. The error callback,
     * ResponseHandler 4, gets no fragment handler.
     */
    fun loadCommon() {
        val handler = WelsarixResultHandler(this, 1)
        val params = RequestParams()
        params.put("user_name", userName)
        val request = e_2.L(e_2.t("api/welsarix"), "getCommon", params)
        request.successCallback = ResponseHandler(5, handler)
        request.errorCallback = ResponseHandler(
            4
        )
        request.execute()
    }

    /**
     * Success goes to handler code 2 through ResponseHandler 7, and failure to handler code 3
     * through ResponseHandler 6. Code 50 events re-run only this load.
     */
    fun loadSections() {
        val handler = WelsarixResultHandler(this, 2)
        val errorHandler = WelsarixResultHandler(this, 3)
        val params = RequestParams()
        params.put("user_name", userName)
        val request = e_2.L(e_2.t("api/welsarix"), "getSections", params)
        request.successCallback = ResponseHandler(
            7,
            handler
        )
        request.errorCallback = ResponseHandler(6, errorHandler)
        request.execute()
    }

    /**
     * Success goes to handler code 4 through ResponseHandler 9, and failure to handler code 5
     * through ResponseHandler 8.
     */
    fun loadUser() {
        val handler = WelsarixResultHandler(this, 4)
        val errorHandler = WelsarixResultHandler(this, 5)
        val params = RequestParams()
        params.put("user_name", userName)
        val request = e_2.L(e_2.t("api/welsarix"), "getUser", params)
        request.successCallback = ResponseHandler(
            9,
            handler
        )
        request.errorCallback = ResponseHandler(8, errorHandler)
        request.execute()
    }

    /**
     * Pull-to-refresh repeats the same three loads as onViewCreated.
     */
    override fun reloadContent() {
        loadUser()
        loadCommon()
        loadSections()
    }

    /**
     * The scroll content given to the refresh layout, or null once the view is destroyed.
     */
    override fun getScrollableView(): View? {
        return scrollView
    }

    // True when the shown profile belongs to the signed-in user: the message, friend and complaint
    // buttons are for other users' pages.
    fun isCurrentUser(): Boolean {
        // TextUtils.equals accepts null. With no session user, any userName, even "", compares
        // false, so the buttons stay visible.
        return TextUtils.equals(
            userName,
            SpacesChatsApp.instance!!.sessionUser?.name
        )
    }

    /**
     * Null while the fragment is detached.
     */
    fun hostContext() = context

    fun attachHelper(): AttachPicker = pickerOrCreate()

    /**
     * Creates the picker on first use with requireActivity, which throws if the fragment is not
     * attached. Reading the field into a local lets the null check and the return see the same
     * value.
     */
    fun pickerOrCreate(): AttachPicker {
        if (attachPicker == null) {
            attachPicker = AttachPicker(requireActivity(), this, 1, R.id.menu_multiboot)
        }
        val picker = attachPicker
        if (picker != null) {
            return picker
        }
        throw AssertionError("Set to null by another thread")
    }
}
