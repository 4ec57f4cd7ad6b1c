/*
 * Shows one chat room's messages, or the journal when the "journal" argument is set, as a paged
 * list. onCreate reads the arguments and registers this fragment for seven ListenerRegistry ids.
 * It also builds the ChatMessageAdapter and the ChatMessageLoader that fills it, and starts the
 * first page before any view exists. onStart and onResume set up the host MainActivity's menu,
 * header, composer frame and refresh direction for a room or the journal, and onStop detaches the
 * room's header actions. onEvent filters events to this room and posts the work to the main
 * thread; onDestroy unregisters and frees attachment views.
 */
package com.alladex.app.cyrinex.ui.chat.fragments

import app.chat.callbacks.PagedRecyclerAdapter
import app.chat.callbacks.UiActionRunnable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.NavHostFragment
import app.chat.handlers.ChatActionRunnable
import com.alladex.app.cyrinex.views.base.ButtonView
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.models.files.MusicTrackModel
import com.alladex.app.cyrinex.ui.MainActivity
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import app.attach.AppUtils
import app.attach.DenyActionListener
import app.attach.EventListener
import app.attach.ListenerRegistry
import decorations.VerticalSpaceItemDecoration
import app.chat.handlers.ChatFragmentTask
import app.chat.handlers.ChatMessageAdapter
import app.chat.handlers.ChatNameTask
import handlers.ChatPlayerListener
import handlers.TalkClickListener
import handlers.TransitionListener
import app.welsarix.ui.InvokeOnClickListener
import app.chat.async.BaseSyncController
import app.chat.async.ChatMessageLoader
import app.chat.async.ContactPageRequest
import app.chat.async.MusicTrackAdder
import app.chat.async.PagedRequest
import app.chat.async.PositionState
import app.media.PlaylistPlayer
import app.recycler.MediaAdapter
import app.chat.ui.PaginatedListFragment
import androidx.fragment.app.setFragmentResultListener
import app.chat.format.PageItem
import java.lang.ref.WeakReference

/**
 * One instance serves as both the list fragment and the event listener; onCreate registers it for
 * every id it handles, and onDestroy removes it from all of them at once.
 */
class ChatFragment : PaginatedListFragment(), EventListener {
    /**
     * Stays 0 when the arguments lack it; onEvent drops room events whose room id differs, and the
     * composer gets this id only outside the journal.
     */
    var roomId = 0
    var journal = false
    var viktorina = false
    var zags = false
    // Set by the room's arguments and by the notification toggle's answer (ChatFragmentAction), which the room's actions then show.
    var enabled = false
        set(value) { field = value; showRoomActions() }
    var roomName = ""
    /**
     * Both listener fields hold this fragment and are set to null in onDestroy.
     */
    var roomListener: TransitionListener? = TransitionListener(this, 0)
    var playerListener: ChatPlayerListener? = ChatPlayerListener(this, 1)

    var chatController: ChatMessageAdapter? = null
    var chatPresenter: ChatMessageLoader? = null
    // The presenter under the name the adapter and the row callbacks read it by.
    val chatMessageLoader: ChatMessageLoader?
        get() = chatPresenter

    /**
     * The empty-list text depends only on journal, so it must be read from the arguments before
     * the list asks for it.
     */
    override fun getInitialMessage(): String? {
        return SpacesChatsApp.resHelper.getString2(if (journal) R.string.chat_journal_empty else R.string.chat_data_empty)
    }

    /**
     * Does nothing until onCreate has built the presenter.
     */
    override fun onDataReady() {
        if (chatPresenter != null) {
            BaseSyncController.resetAndLoad(chatPresenter!!)
        }
    }

    /**
     * Starts over from a new first page: it hides the footer, turns auto-scroll on, resets the
     * presenter's state and then loads ContactPageRequest(30, 0), the same arguments onCreate
     * uses, marked prepared.
     */
    override fun refresh() {
        if (chatController != null) {
            chatController!!.footerShown = false
        }
        // This bare !! throws if the presenter was never created, so refresh must not run before
        // onCreate.
        chatPresenter!!
        val requestParams: PagedRequest = ContactPageRequest(30, 0)
        requestParams.prepared = true
        chatController?.autoScroll = true
        chatPresenter?.resetState(false)
        chatPresenter?.startLoad(requestParams)
        scrollToEdge()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, which runs before the fragment's view is created.
        stackFromEnd = true
        var arguments: Bundle? = this.arguments
        // When restoring, only the bundle saved under "extra_bundle" is read; if it is absent,
        // getBundle gives null and every field keeps its default.
        if (savedInstanceState != null) {
            arguments = savedInstanceState.getBundle("extra_bundle")
        }
        if (arguments != null) {
            roomId = arguments.getInt("room_id", 0)
            roomName = arguments.getString("name", "")
            journal = arguments.getBoolean("journal", false)
            viktorina = arguments.getBoolean("viktorina", false)
            zags = arguments.getBoolean("zags", false)
            // Assigning enabled runs showRoomActions, but the fragment is not resumed during
            // onCreate, so no header is set yet.
            enabled = arguments.getBoolean("enabled", false)
        }
        // Each id registered here has a case in onEvent.
        ListenerRegistry.addListener(this, 44)
        ListenerRegistry.addListener(this, 45)
        ListenerRegistry.addListener(this, 26)
        ListenerRegistry.addListener(this, 5)
        ListenerRegistry.addListener(this, 6)
        ListenerRegistry.addListener(this, 58)
        ListenerRegistry.addListener(this, 59)

        // настраиваем список
        chatController = ChatMessageAdapter(this)
        val requestParams = ContactPageRequest(30, 0)
        val state = PositionState(roomId, journal)
        val presenter = ChatMessageLoader(chatController!!, state)
        presenter.startLoad(requestParams)
        chatPresenter = presenter
        // Results posted under the "upload" key go to TalkClickListener.
        setFragmentResultListener("upload", TalkClickListener(this))
    }

    /**
     * Unregistering first stops new events from posting tasks. Then the attachment views of the
     * loaded messages are freed, and the presenter's pending work is cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        ListenerRegistry.removeListener(this)
        if (chatPresenter != null) {
            cleanupAdapter(chatPresenter!!.adapter)
        }
        if (chatPresenter != null) {
            chatPresenter!!.cancelPendingWork(false)
        }
        playerListener = null
        roomListener = null
    }

    override fun onResume() {
        super.onResume()
        // Repeats part of onStart on every resume, so the composer frame, header and composer mode
        // are set again after returning from another screen.
        val activity = this.activity as? MainActivity
        if (activity != null) {
            val inputFragment = activity.inputFragmentRef.get()
            inputFragment?.showQuote("")
            val fragmentFrame = activity.fragmentFrame
            // A room keeps the composer that onStart showed and bound to it; the journal has none.
            fragmentFrame?.visibility = if (journal) View.GONE else View.VISIBLE
            // roomActions builds a new panel on each call, and the header shows that newest panel.
            activity.setHeaderView(if (journal) null else roomActions(activity))
            activity.setTextareaMode(if (journal) 0 else roomId)
            activity.setupRetryButton()
        }
    }

    private var roomActionsView: View? = null

    /**
     * The room's own actions in the top panel: its people (with the users count of the last load), the quiz
     * rating of a quiz room, the ZAGS journal of a ZAGS room, the people of all chats, inviting friends, and the
     * "don't notify" toggle where the site offers it (ChatActionRunnable kinds 1-5; 6 turns notifying back on).
     */
    fun roomActions(activity: MainActivity): View {
        // WRAP lets the buttons flow onto more rows when they do not fit one line.
        val panel = FlexboxLayout(activity).apply { flexWrap = FlexWrap.WRAP }
        fun add(text: String, action: () -> Unit) =
            panel.addView(ButtonView(activity, null, text, true).apply { setOnClickListener { action() } })
        // Shows 0 until the presenter exists and has loaded.
        add(getString(R.string.room_people, chatPresenter?.loadedCount ?: 0)) { ChatActionRunnable(this, 1).run() }
        if (viktorina) add(getString(R.string.room_quiz_rating)) { ChatActionRunnable(this, 2).run() }
        // The ZAGS journal is opened by navigating straight to R.id.zags_chat_screen instead of
        // through ChatActionRunnable.
        if (zags) add(getString(R.string.room_zags_journal)) { NavHostFragment.findNavController(this).navigate(R.id.zags_chat_screen) }
        add(getString(R.string.room_all_people)) { ChatActionRunnable(this, 3).run() }
        add(getString(R.string.invite_button)) { ChatActionRunnable(this, 4).run() }
        // The toggle is added only when the presenter reports isLoading as true. With enabled
        // true, it reads room_dont_notify and runs kind 5; with enabled false, it reads
        // room_notify and runs kind 6.
        if (chatPresenter?.isLoading == true) {
            add(getString(if (enabled) R.string.room_dont_notify else R.string.room_notify)) { ChatActionRunnable(this, if (enabled) 5 else 6).run() }
        }
        // Kept so that onStop can remove the panel from whichever parent holds it.
        roomActionsView = panel
        return panel
    }

    // Shows the room's actions anew (after a load or the toggle) while the room is on screen.
    fun showRoomActions() {
        // Returns quietly when the fragment is not attached to a MainActivity.
        val activity = this.activity as? MainActivity ?: return
        // The journal and resumed checks run inside the posted block, so the state at run time
        // decides; the journal never gets this header.
        activity.runOnUiThread { if (!journal && isResumed) activity.setHeaderView(roomActions(activity)) }
    }

    override fun onStop() {
        super.onStop()
        // The next screen's top panel has no room actions.
        roomActionsView?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }

    /**
     * onStart sets the screen up for one of two modes. In the journal branch, the composer frame
     * is hidden, the composer switches to chat 0 and the third tab is selected. In the room
     * branch, the frame is shown, the composer switches to roomId and a back button is set.
     */
    override fun onStart() {
        super.onStart()
        val activity = this.activity as? MainActivity
        if (activity != null) {
            val inputFragment = activity.inputFragmentRef.get()
            inputFragment?.showQuote("")
            if (journal) {
                activity.showMenu(MainActivity.toMenuItems(arrayListOf(4)))
                val fragmentFrame = activity.fragmentFrame
                fragmentFrame?.visibility = View.GONE
                val inputFragment1 = activity.inputFragmentRef.get()
                inputFragment1?.switchChat(0)
                activity.setHeaderView(null)
                activity.setupRetryButton()

                // highlight the selected tab
                val profile = activity.actionBarFragment
                if (profile != null) {
                    profile.clearSelection()
                    val thirdButton = profile.thirdButton
                    if (thirdButton != null) {
                        thirdButton.isSelected = true
                    }
                }
                if (journal && chatController != null) {
                    // A weak reference lets the activity reach the track view without keeping it
                    // alive after the adapter drops it.
                    activity.trackPlayerRef = WeakReference(chatController!!.trackView)
                }
                if (activity.actionBarFragment != null) {
                    SpacesChatsApp.instance!!.topPanelCounters!!.reset(4)
                }
            } else {
                val fragmentFrame = activity.fragmentFrame
                fragmentFrame?.visibility = View.VISIBLE
                val inputFragment1 = activity.inputFragmentRef.get()
                inputFragment1?.switchChat(roomId)
                activity.prepareToolbar()
                val denyActionListener = DenyActionListener(this, 1, activity)
                activity.binding.toolbarLogo.visibility = View.GONE
                activity.binding.backButton.setIcon(R.drawable.ic_white_back)
                activity.binding.backButton.visibility = View.VISIBLE
                activity.binding.backButton.setOnClickListener(InvokeOnClickListener(denyActionListener, 2))
                // The menu holds two entries: home, from sectionTitles[1], whose command is
                // TransitionListener(this, 3), and then the room's name as entry 2.
                val homeItem = PageItem(MainActivity.sectionTitles[1] as String?, 1, null, true)
                homeItem.command = TransitionListener(this, 3)
                activity.showMenu(arrayListOf(
                    homeItem,
                    PageItem(roomName, 2, null, true)
                ))
                activity.setTextareaMode(roomId)
            }
        }
        if (journal) {
            val player = PlaylistPlayer.getInstance()
            val playlist = player.playlist
            // When trackIndex is negative or there is no playlist, track is null and the footer is
            // left as it is.
            val track: MusicTrackModel? = if (playlist != null && player.trackIndex >= 0) playlist.getTrack(player.trackIndex) else null
            if (track != null) {
                val controller = chatController
                if (controller != null) {
                    val trackFooter = controller.trackFooter
                    // The footer is expanded and laid out again only when it is collapsed.
                    if (trackFooter != null && !trackFooter.expanded) {
                        trackFooter.expanded = true
                        trackFooter.requestLayout()
                    }
                    controller.trackView?.setTrack(track)
                    track.show()
                }
            }
        }
        // The activity's own layout: the fragment borrows it (refreshLayoutRef) only on resume, after this.
        val refreshLayout = (activity as? MainActivity)?.refreshLayout ?: return
        // Rooms refresh from the bottom edge and the journal from the top.
        refreshLayout.setDirection(if (!journal) SwipyRefreshLayoutDirection.BOTTOM else SwipyRefreshLayoutDirection.TOP)
    }

    /**
     * May be called off the main thread, so each case posts its work to the main thread. Each case
     * casts its args without checks, so a sender must pass the types used here.
     */
    override fun onEvent(id: Int, vararg args: Any?) {
        when (id) {
            5 -> SpacesChatsApp.resHelper.postToMainThread(ChatNameTask(0, this, args[0] as String))
            6 -> SpacesChatsApp.resHelper.postToMainThread(ChatNameTask(1, this, args[0] as String))
            44 -> {
                val message = args[0] as ChatMessageModel
                // Ignores new messages in the journal and messages for other rooms.
                if (journal || message.roomId != roomId) {
                    return
                }
                SpacesChatsApp.resHelper.postToMainThread(UiActionRunnable(this, 9, message))
            }

            45 -> {
                val value = args[0] as Int
                val targetRoomId = args[1] as Int
                // The room id comes second in args; events for other rooms, or any in the journal,
                // are dropped.
                if (journal || targetRoomId != roomId) {
                    return
                }
                SpacesChatsApp.resHelper.postToMainThread(ChatFragmentTask(value, 0, this))
            }

            // Unlike 44 and 45, these two ids are not filtered by room.
            58 -> SpacesChatsApp.resHelper.postToMainThread(ChatFragmentTask(args[0] as Int, 1, this))
            59 -> SpacesChatsApp.resHelper.postToMainThread(ChatFragmentTask(args[0] as Int, 2, this))
            26 -> {
                // Acts only when this fragment's activity is the app's currentCallback, or when no
                // currentCallback is set and the activity is the pendingCallback. It then builds a
                // playlist keyed by the presenter's cacheKey, adds every loaded model through
                // MusicTrackAdder, and installs the playlist before it reports the track change.
                if (isAdded && activity != null) {
                    if (activity != SpacesChatsApp.instance!!.currentCallback) {
                        if (SpacesChatsApp.instance!!.currentCallback != null) {
                            return
                        }
                        if (activity != SpacesChatsApp.instance!!.pendingCallback) {
                            return
                        }
                    }
                    val track = args[0] as MusicTrackModel
                    val player = PlaylistPlayer.getInstance()
                    val presenter = chatPresenter!!
                    val key = presenter.cacheKey
                    val playlist = PlaylistModel.createPlaylist(key)

                    // добавляем файлы
                    val adder = MusicTrackAdder(playlist)
                    presenter.adapter.forEachModel(adder)
                    player.setPlaylist(playlist)
                    PlaylistPlayer.getInstance().onTrackStateChanged(track)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // настраиваем список - исходим от количества декораторов
        if (recyclerView != null && recyclerView!!.itemDecorationCount == 0) {
            recyclerView?.addItemDecoration(VerticalSpaceItemDecoration(AppUtils.dpToPxInt(5), 1))
        }
    }

    /**
     * Throws if called before onCreate has built the adapter.
     */
    override fun createAdapter(): MediaAdapter {
        return chatController!!
    }

    companion object {
        /**
         * The count is read once, before the loop. If the store shrinks meanwhile, the missing
         * indices throw and are skipped: with n = 3 and two items left, i = 2 is caught and the
         * loop ends. Items that are not ChatMessageModel are passed over.
         */
        private fun cleanupAdapter(adapter: PagedRecyclerAdapter) {

            // iterate through active items of adapter, find files views and free resources:
            val n = adapter.getModelCount()
            var i = 0
            while (i < n) {
                try {
                    val model = adapter.dataStore.items.get(i) as SortedModel?
                    if (model != null) {

                        // очищаем и разрушаем контейнеры медиафайлов:
                        (model as? ChatMessageModel)?.destroyAttachmentsView()
                    }
                } catch (ex: IndexOutOfBoundsException) {
                    // skip the item...
                }
                ++i
            }
        }
    }
}
