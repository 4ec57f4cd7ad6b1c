/*
 * Shows one chat answer on its own screen: the answered message, an optional message box, the
 * answering user with an optional ban form, that user's earlier messages, and blacklist buttons,
 * with a nested composer for replying. onCreate reads the arguments, subscribes to registry events
 * 5, 26 and 56, and builds the composer, so it exists before onCreateView puts it into its
 * container. onCreateView builds every view from the ChatAnswerModel, ties picture and video
 * attachments to collectors, and may hand the media player a rebuilt playlist. onEvent reacts to
 * the subscribed events, and buildPlaylist collects music attachments under the page id
 * "AnswerList:<outerId>". The nested composer sends through ChatApi with the answered message's
 * room, user and id, then goes back when its input is cleared.
 */
package com.alladex.app.cyrinex.ui.chat.fragments

import app.attach.AppUtils
import app.attach.EventListener
import app.attach.ListenerRegistry
import app.chat.async.ChatApi
import app.chat.callbacks.StartupTask
import app.chat.format.PageItem
import app.chat.handlers.AnswerFragmentRunnable
import app.chat.handlers.ClickDispatcher
import app.chat.handlers.NavigationAction
import app.chat.handlers.PictureCollector
import app.chat.handlers.VideoCollector
import app.chat.handlers.ViewClickListener
import app.chat.moderation.ChatMessageView
import app.chat.ui.PullToRefreshFragment
import app.media.PlaylistPlayer
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.NavHostFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.BaseMessageModel
import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.models.chat.ChatAnswerModel
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.models.files.MusicTrackModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.views.MessageBoxView
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.index.MainPageTitleView
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Registered with ListenerRegistry from onCreate until onDestroy, so events can arrive while no
 * view exists; onEvent checks isAdded where that matters.
 */
class AnswerFragment : PullToRefreshFragment(), EventListener {
    /**
     * Filled from the "model" argument in onCreate; onCreateView dereferences it with !!, so the
     * screen must be opened with that argument.
     */
    var answer: ChatAnswerModel? = null
    var messageBoxContainer: LinearLayout? = null
    var messageBoxView: MessageBoxView? = null
    var scrollView: NestedScrollView? = null
    var blacklistButton: ButtonView? = null
    var removeFromBlacklistButton: ButtonView? = null
    /**
     * Read before onCreate copies it into the composer's arguments, so it must be set from the
     * arguments first.
     */
    var isPrivate = false
    /**
     * Used as the title of the second menu item in onResume.
     */
    var name = ""
    /**
     * Picture and video attachments of the listed messages are bound to these collectors in
     * onCreateView.
     */
    val pictureListener = PictureCollector(this)
    val videoListener = VideoCollector(this)
    /**
     * Assigned at the end of onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var textareaFragment: AnswerTextareaFragment

    /**
     * Does nothing; pull-to-refresh is locked while this screen is resumed.
     */
    override fun reloadContent() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            requireArguments().getInt("room_id", 0)
            name = requireArguments().getString("name", "")
            answer = requireArguments().getParcelable("model")
            isPrivate = requireArguments().getBoolean("private")
        }

        // These three codes match the branches of onEvent; all are removed together in onDestroy.
        ListenerRegistry.addListener(this, 5)
        ListenerRegistry.addListener(this, 26)
        ListenerRegistry.addListener(this, 56)
        // The WeakReference lets the composer reach this fragment without keeping it alive after
        // it is destroyed.
        val fragment = AnswerTextareaFragment(
            SpacesChatsApp.getString(R.string.enter_your_answer),
            true,
            WeakReference(this)
        )
        fragment.attachmentsEnabled = true
        fragment.lastAttachIndex = R.id.attachmentsContainer
        val b = Bundle()
        b.putInt("drawable_res", R.drawable.ic_send_message)
        b.putBoolean("private", isPrivate)
        // putAll merges into the composer's existing argument Bundle, so keys already there stay;
        // requireArguments throws if no Bundle was set.
        fragment.requireArguments().putAll(b)
        textareaFragment = fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with no parent, so layout_ attributes on the layout's root are not applied.
        val inflater = LayoutInflater.from(activity)
        val rootView = inflater.inflate(R.layout.view_answer_fragment, null as ViewGroup?, false)
        val scrollView = rootView.findViewById<NestedScrollView>(R.id.scrollView)
        this.scrollView = scrollView
        val answer = answer
        // answer must be non-null here; every later use in this method relies on that.
        if (answer!!.message != null) {
            val messageContainer = rootView.findViewById<LinearLayout>(R.id.messageContainer)
            val view = answer.message!!.display(rootView.context)
            (view as ChatMessageView).hideActionButton()
            messageContainer.addView(view)
        }

        var messageBoxContainer = rootView.findViewById<LinearLayout>(R.id.messageBoxContainer)
        // With a message box in the model, the container is hidden while the MessageBoxView below
        // gets the model and is made visible.
        if (answer != null && answer.messageBox != null) {
            messageBoxContainer.setVisibility(View.GONE)
        }
        this.messageBoxContainer = messageBoxContainer
        var messageBoxView = rootView.findViewById<MessageBoxView>(R.id.messageBoxView)
        if (answer != null) {
            val messageBox = answer.messageBox
            if (messageBox != null) {
                messageBoxView.setModel(messageBox)
                messageBoxView.setVisibility(View.VISIBLE)
            }
        }
        this.messageBoxView = messageBoxView
        // replace swaps out any composer already in the container, so a recreated view does not
        // stack a second one.
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.answerTextareaContainer, textareaFragment, "answer_textarea")
        transaction.commit()
        // Results posted under the key "upload" are handled by AnswerBundleHandler for this
        // fragment.
        setFragmentResultListener("upload", AnswerBundleHandler(this))

        var container: LinearLayout

        // The user card, ban form, question list and both blacklist buttons are set up only when
        // the answer has a user; otherwise those views keep their layout defaults.
        if (answer.user != null) {
            container = rootView.findViewById<LinearLayout>(R.id.answerUserContainer)
            val userView = answer.user!!.display(rootView.context)
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the 8dp bottom margin spaces the user
            // card from what follows.
            val params = LinearLayout.LayoutParams(-1, -2)
            params.setMargins(
                0,
                0,
                0,
                AppUtils.dpToPxInt(8)
            )
            userView.setLayoutParams(params)
            container.addView(userView)
            if (answer != null) {
                val banForm = answer.banForm
                if (banForm != null) {
                    val view = banForm.display(rootView.context)
                    val params = LinearLayout.LayoutParams(-1, -2)
                    params.setMargins(
                        0,
                        0,
                        0,
                        AppUtils.dpToPxInt(8)
                    )
                    view.setLayoutParams(params)
                    container.addView(view)
                }
            }

            val sectionTitle = rootView.findViewById<MainPageTitleView>(R.id.answerSectionTitle)
            container = rootView.findViewById(R.id.questionsContainer)
            // With a non-empty message list the section is titled with the user's name; otherwise
            // the title and list are hidden.
            if (answer.messages != null && !answer.messages!!.isEmpty()) {
                val titleArgs = arrayOfNulls<Any>(1)
                titleArgs[0] = answer.user!!.name
                sectionTitle.setTitle(
                    AppUtils.getFormattedString(
                        R.string.site_question_by_user,
                        *(titleArgs as Array<Any>)
                    )
                )
                // Cleared first so that only the messages added below are shown.
                container.removeAllViews()
                for (message in answer.messages!!) {
                    // Each message gets its own wrapper with 8dp left, top and right margins.
                    var messageContainer = LinearLayout(rootView.context)
                    val params = LinearLayout.LayoutParams(-1, -2)
                    params.setMargins(
                        AppUtils.dpToPxInt(8),
                        AppUtils.dpToPxInt(8),
                        AppUtils.dpToPxInt(8),
                        0
                    )
                    messageContainer.setLayoutParams(params)
                    val view = message.display(rootView.context)
                    (view as ChatMessageView).hideActionButton()
                    messageContainer.addView(view)
                    // attachments must be non-null; type 7 is cast to a picture model and type 25
                    // to a video model, and each is tied to its collector.
                    for (model in message.attachments!!) {
                        if (model.type == 7) {
                            (model as AttachModel.PictureAttachModel).setListCompiler(pictureListener)
                        } else if (model.type == 25) {
                            (model as AttachModel.VideoAttachModel).setListCompiler(videoListener)
                        }
                    }
                    container.addView(messageContainer)
                }

                // Keep the playing track if the current playlist belongs to this answer list
                val currentPlaylist = PlaylistPlayer.getInstance().playlist
                // The id is built the same way as in buildPlaylist: outerId 42 gives
                // "AnswerList:42", and a null outerId gives "AnswerList:null" on both sides.
                if (currentPlaylist != null && (answer != null && currentPlaylist.pageId == "AnswerList:" + (if (answer != null) answer.outerId else null))) {
                    val newPlaylist = buildPlaylist()
                    // A negative position means the playing track is not in the rebuilt list, so
                    // the player is left untouched.
                    val trackPosition =
                        newPlaylist.trackPosition(currentPlaylist.getTrack(PlaylistPlayer.getInstance().trackIndex))
                    if (trackPosition >= 0) {
                        PlaylistPlayer.getInstance().setPlaylist(newPlaylist)
                        PlaylistPlayer.getInstance().playTrack(newPlaylist.getTrack(trackPosition), true)
                    }
                }
            } else {
                sectionTitle.setVisibility(View.GONE)
                container.setVisibility(View.GONE)
            }

            var button = rootView.findViewById<ButtonView>(R.id.toBlacklistButton)
            button.applyIconTint(R.color.red, false)
            button.setOnClickListener(ViewClickListener(0, this))
            // 0 is View.VISIBLE and 8 is View.GONE, driven by the model's blacklist flags.
            var visibility = if (answer.addToBlacklist) 0 else 8
            button.setVisibility(visibility)
            blacklistButton = button
            button = rootView.findViewById(R.id.removeFromBlacklistButton)
            button.applyIconTint(R.color.red, false)
            button.setOnClickListener(ClickDispatcher(button, 0, this))
            visibility = if (answer.removeFromBlackList) 0 else 8
            button.setVisibility(visibility)
            removeFromBlacklistButton = button
        }

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribes from all three events registered in onCreate.
        ListenerRegistry.removeListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops view references once the view is gone, since the fragment object can outlive its
        // view.
        blacklistButton = null
        removeFromBlacklistButton = null
        messageBoxContainer = null
        messageBoxView = null
        scrollView = null
    }

    override fun onPause() {
        super.onPause()
        // Undoes lockRefresh from onResume: the refresh layout is enabled again and refreshLocked
        // cleared.
        refreshLayoutRef.get()?.let { it.isEnabled = true }
        refreshLocked = false
    }

    override fun onResume() {
        super.onResume()
        val callback = activity as? MainActivity
        if (callback != null) {
            // The answer has its own composer: the room's, under the screen, hides.
            callback.fragmentFrame?.visibility = View.GONE
            // Three menu items: section title 1, the room name, and section title 9; the first two
            // navigate through NavigationAction with codes 0 and 1, the third has no command.
            callback.showMenu(
                arrayListOf<PageItem>(
                    PageItem(
                        MainActivity.sectionTitles[1],
                        1, null, true
                    ).apply {
                        command = NavigationAction(this@AnswerFragment, 0)
                    },
                    PageItem(name, 2, null, true).apply {
                        command = NavigationAction(this@AnswerFragment, 1)
                    },
                    PageItem(
                        MainActivity.sectionTitles[9],
                        9, null, true
                    )
                )
            )
        }
        // Paired with the unlock in onPause.
        lockRefresh()
    }

    override fun getScrollableView(): View? {
        return scrollView
    }

    override fun onEvent(event: Int, vararg params: Any?) {
        when (event) {
            5 -> {
                // params[0] must be a String; with no answer or message the comparison is against
                // null and fails, so nothing is posted.
                if (params[0] as String == answer?.message?.name) {
                    SpacesChatsApp.postToMainThread(AnswerFragmentRunnable(this, 0))
                }
            }

            26 -> {
                // Only acts while added and when its activity is the current callback, or, with no
                // current callback, the pending one; instance must be non-null.
                if (isAdded && activity != null && (activity == SpacesChatsApp.instance!!.getCurrentCallback() || SpacesChatsApp.instance!!.getCurrentCallback() == null && activity == SpacesChatsApp.instance!!.getPendingCallback())) {
                    val track = (params[0] as MusicTrackModel)
                    // The player gets a freshly built playlist before the track state change is
                    // reported.
                    PlaylistPlayer.getInstance().setPlaylist(buildPlaylist())
                    PlaylistPlayer.getInstance().onTrackStateChanged(track)
                }
            }

            56 -> {
                // params[0] must be an Int user id.
                val userId = params[0] as Int
                val user = answer?.user
                // Only changes to this answer's user matter, and only while the fragment is added.
                if (user != null && user.outerId == userId) {
                    if (isAdded) {
                        SpacesChatsApp.postToMainThread(StartupTask(2))
                    }
                }
            }
        }
    }

    /**
     * Walks every message's attachments and adds each type 6 music track; each track's attachId is
     * set to its message's outerId first. With no answer or no messages, the playlist is empty
     * with the id "AnswerList:null". attachments and audio must be non-null.
     */
    fun buildPlaylist(): PlaylistModel {
        val pageIdArgs = arrayOfNulls<Any>(1)
        pageIdArgs[0] = if (answer != null) answer!!.outerId else null
        val playlist = PlaylistModel.createPlaylist("AnswerList:${pageIdArgs.joinToString()}")
        for (chatMessageModel in answer?.messages ?: ArrayList<ChatMessageModel>()) {
            val it = chatMessageModel.attachments!!.iterator()
            while (it.hasNext()) {
                val attachModel = it.next()
                if (attachModel.type == 6) {
                    val musicAttachModel = attachModel as AttachModel.MusicAttachModel
                    musicAttachModel.audio!!.attachId = chatMessageModel.outerId
                    playlist.addTrack(musicAttachModel.audio!!)
                }
            }
        }
        return playlist
    }


    /**
     * The composer shown under the answer; it reaches the host only through fragmentRef.
     */
    class AnswerTextareaFragment(
        hint: String,
        clearInputOnSend: Boolean,
        fragmentRef: WeakReference<AnswerFragment>
    ) : MainActivity.ChatInputFragment(
        hint,
        clearInputOnSend
    ) {
        val fragmentRef: WeakReference<AnswerFragment> = fragmentRef

        /**
         * Always enabled for this composer.
         */
        override fun isTextareaEnabled(): Boolean {
            return true
        }

        /**
         * After the input is cleared, the host, if still alive, pops itself off the navigation
         * back stack.
         */
        override fun clearInput() {
            super.clearInput()
            val fragment = fragmentRef.get()
            // The answer is sent: the screen goes back to where it was opened from.
            fragment?.let { NavHostFragment.findNavController(it).popBackStack() }
        }

        /**
         * The no-argument form holds an empty reference, so sendMessage does nothing and
         * clearInput does not navigate.
         */
        constructor() : this("", false, WeakReference<AnswerFragment>(null))

        override fun sendMessage(
            message: String,
            userIds: MutableList<AttachModel>?,
            entities: BaseMessageModel?,
            flags: Int,
            messageId: Int?,
            extraMsg: String?,
            isPrivate: Boolean
        ) {
            // If the host has been collected, the message is not sent at all.
            val fragment = fragmentRef.get()
            if (fragment != null) {
                // Without an answered message, roomId and userId fall back to 0 and name and
                // outerId to null.
                val roomId =
                    if (fragment.answer != null && fragment.answer!!.message != null) {
                        fragment.answer!!.message!!.roomId
                    } else {
                        0
                    }
                val chatRoomModel =
                    if (fragment.answer != null) fragment.answer!!.message else null
                val name: String? = if (chatRoomModel != null) chatRoomModel.name else null
                val userId =
                    if (fragment.answer != null && fragment.answer!!.message != null) {
                        fragment.answer!!.message!!.userId
                    } else {
                        0
                    }
                val chatMessageModel =
                    if (fragment.answer != null) fragment.answer!!.message else null
                val outerId: Int? = if (chatMessageModel != null) chatMessageModel.outerId else null
                // Sends with the answered message's room, name, user and id plus the given
                // attachment list and isPrivate; the result goes to AnswerEventPoster for this
                // composer.
                ChatApi.sendMessage(
                    roomId,
                    message,
                    name,
                    userId,
                    outerId,
                    isPrivate,
                    userIds,
                    AnswerEventPoster(this)
                )
            }
        }
    }
}
