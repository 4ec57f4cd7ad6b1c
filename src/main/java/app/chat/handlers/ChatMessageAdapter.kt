/*
 * Drives the chat message list for ChatFragment on top of PagedRecyclerAdapter. Pages come through
 * the fragment's chatMessageLoader. After each finished load, updateLoadState updates the room
 * actions, the composer quote, the refresh indicator, the scroll position and the playing
 * playlist. createItemViewHolder builds a ConstraintLayout holding one ChatMessageView, and
 * bindItem adds an avatar and a pointer arrow beside it for each message. A track player bar sits
 * in a header at position 0.
 */
package app.chat.handlers

import android.graphics.PorterDuff
import android.text.Html
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import playback.AnalyticsManager
import app.chat.async.ContactPageRequest
import app.chat.async.MusicTrackAdder
import app.chat.callbacks.PagedRecyclerAdapter
import app.chat.format.ContactPresenterHost
import app.chat.format.TrackPlayerView
import app.chat.moderation.ChatMessageView
import app.collections.SortedModelList
import app.layout.ConstraintParams
import app.recycler.BaseViewHolder
import app.cyrinex.functions.DismissCallback
import app.attach.AppUtils
import androidx.navigation.fragment.NavHostFragment
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment
import com.alladex.app.cyrinex.views.CorneredImageView

/**
 * The second superclass argument is the negation of journal mode, so journal and chat screens
 * configure the pager differently.
 */
class ChatMessageAdapter(private val fragment: ChatFragment) :
    PagedRecyclerAdapter(
        ChatMessageModel::class.java,
        !fragment.journal
    ) {
    val trackFooter: ContactPresenterHost
    /**
     * Guards the one-time filterText handling in updateLoadState.
     */
    private var initialized = false
    /**
     * Threshold used by hideEmptyView. showTopLoading still uses its own literal 30.
     */
    private val pageSize = 30
    val trackView = TrackPlayerView(fragment.context!!)
    /**
     * Stays true until a load reports that no more data is expected. This stops later loads from
     * moving the user's scroll position.
     */
    var autoScroll = true
    override fun onLoadStarted() {
        showLoadingFooter()
        fragment.onDataReady()
    }

    override fun showTopLoading() {
        super.showTopLoading()
        val loader = fragment.chatMessageLoader
        if (loader != null) {
            // Request the previous page above the currently loaded messages
            val request = ContactPageRequest(30, 0)
            request.loadingTop = true
            val topOffset = loader.topOffset
            // The offset steps back one page and is clamped at 0, and the limit is capped so the
            // page ends where the loaded data begins. For topOffset 45 the result is offset 15 and
            // limit 30. For topOffset 10 it is offset 0 and limit 10. For topOffset 0 the limit is
            // 0.
            request.offset = Math.max(topOffset - 30, 0)
            request.limit = Math.min(request.limit, topOffset)
            // topOffset is stored before loading, so the next top request continues above this
            // page.
            loader.topOffset = request.offset
            loader.load(request)
        }
    }

    override fun updateLoadState(moreExpected: Boolean, refreshed: Boolean) {
        super.updateLoadState(moreExpected, refreshed)
        // Runs at most once per adapter, and only when the loader has non-empty filterText.
        if (!TextUtils.isEmpty(fragment.chatMessageLoader?.filterText) && !initialized) {
            initialized = true
            // If nothing can be popped, the activity is finished. The filterText is then
            // dispatched after 500 ms through ChatActionRunnable type 0. When the pop succeeds,
            // the text is shown as a message with its HTML reduced to plain text.
            if (!NavHostFragment.findNavController(fragment).popBackStack()) {
                val activity = fragment.activity
                if (activity != null) {
                    activity.finish()
                }
                SpacesChatsApp.appInstance!!.mainHandler
                    .postDelayed(ChatActionRunnable(fragment, 0), 500L)
            } else {
                val activity = SpacesChatsApp.appInstance!!
                    .currentCallback
                if (activity != null) {
                    activity.showMessageWithLink(
                        -1,
                        Html.fromHtml(
                            fragment.chatMessageLoader!!.filterText,
                            Html.FROM_HTML_MODE_LEGACY
                        ).toString(),
                        ""
                    )
                }
            }
        }
        fragment.showRoomActions() // the users count and the toggle this load brought
        val activity2 = fragment.activity as? MainActivity
        activity2?.let {
            val composer = it.inputFragmentRef.get()
            // The !! throws if the loader is gone by the time the composer is present.
            composer?.showQuote(fragment.chatMessageLoader!!.filterText)
        }
        val view = fragment.refreshLayoutRef.get()
        // The refresh indicator is stopped only while the current layout is refreshing.
        if (view != null && view.isRefreshing) {
            val refView2 = fragment.refreshLayoutRef.get()
            refView2?.setRefreshing(false)
        }
        if (autoScroll) {
            val manager = fragment.layoutManager
            if (manager != null) {
                // The journal starts at the top (position 0). A chat starts at its last item, i.e.
                // the newest message.
                if (fragment.journal) {
                    manager.scrollToPosition(0)
                } else {
                    manager.scrollToPosition(manager.itemCount - 1)
                }
                fragment.updateRefreshEnabled(fragment.recyclerView)
                if (!moreExpected) {
                    autoScroll = false
                }
            }
        }
        val msgLoader = fragment.chatMessageLoader
        if (msgLoader != null) {
            val track = AnalyticsManager.instance().playlist
            // Resumes playback only when the current playlist belongs to this loader's cacheKey.
            // The playlist is rebuilt from the loaded items, and the current track is looked up in
            // it. A position of -1, meaning the track is not loaded, leaves playback untouched.
            if (track != null && track.pageId == msgLoader.cacheKey) {
                val playlist = PlaylistModel.createPlaylist(msgLoader.cacheKey)
                msgLoader.adapter.forEachItem(MusicTrackAdder(playlist))
                val pos = playlist.trackPosition(track.getTrack(AnalyticsManager.instance().trackIndex))
                if (pos >= 0) {
                    AnalyticsManager.instance().loadPlaylist(playlist)
                    AnalyticsManager.instance().play(playlist.getTrack(pos), true)
                }
            }
        }
    }

    /**
     * Holders are recycled, so each bind first strips the avatar and arrow left by the previous
     * bind. Nothing is bound while the fragment has no context.
     */
    override fun bindItem(vh: BaseViewHolder, idx: Int) {
        val chatVh = vh as ChatMessageViewHolder
        val fragmentContext = fragment.context
        if (fragmentContext != null) {
            val model = getModel(idx) as ChatMessageModel
            chatVh.boundModel = model
            val rootLayout = chatVh.layout
            // Child 0 is always the ChatMessageView. The avatar and arrow are always added as a
            // pair, so the count is 1 or 3, and index 1 is removed twice because the arrow shifts
            // down into it.
            if (rootLayout.childCount > 1) {
                rootLayout.removeViewAt(1)
                rootLayout.removeViewAt(1)
            }
            val listener = fragment.playerListener
            val avatarModel = model.avatarModel
            val arrowId: Int
            if (avatarModel != null) {
                val avatarId = View.generateViewId()
                val avatarParams = ConstraintParams(-2)
                avatarParams.topMargin = AppUtils.dpToPxInt(2)
                avatarParams.topToTop = 0
                // Received messages pin the avatar to the left edge and sent ones to the right
                // edge. The arrow and bubble mirror this below.
                if (model.isReceived()) {
                    avatarParams.leftToLeft = 0
                } else {
                    avatarParams.rightToRight = 0
                }
                val avatarView = avatarModel.display(fragmentContext)
                if (avatarView is CorneredImageView) {
                    avatarView.setColorBackground(
                        SpacesChatsApp.getColor(R.color.transpBlackColor)
                    )
                }
                avatarView.setId(avatarId)
                // Only ordinary messages open user actions through ClickDispatcher mode 1. System,
                // znayko and dstType 1 messages get ActionClickListener(0).
                if (!model.system && !model.znayko && model.dstType != 1) {
                    avatarView.setOnClickListener(ClickDispatcher(model, 1, listener))
                } else {
                    avatarView.setOnClickListener(ActionClickListener(0))
                }
                avatarView.contentDescription = SpacesChatsApp.getFormattedString(
                    R.string.ca_avatar_desc, model.name!!
                )
                arrowId = View.generateViewId()
                val arrow = AppCompatImageView(fragmentContext, null)
                arrow.setId(arrowId)
                if (model.isReceived()) {
                    arrow.rotation = 180f
                }
                arrow.setImageDrawable(SpacesChatsApp.getDrawable(R.drawable.ic_chat_triangle))
                // System colour wins first, and sent messages always use cchat_out. For a received
                // message, znayko comes before the dstType checks. For example, a received dstType
                // 2 message with privateMessage set gets message_to_user, and without
                // privateMessage it gets cchat_public_in.
                val colorRes = when {
                    model.system -> R.color.cchat_system
                    model.isReceived() -> if (model.znayko) R.color.cchat_znayko
                        else if (model.dstType == 2) {
                            if (model.privateMessage) R.color.message_to_user
                            else R.color.cchat_public_in
                        } else R.color.cchat_in
                    else -> R.color.cchat_out
                }
                arrow.setColorFilter(
                    SpacesChatsApp.getColor(colorRes), PorterDuff.Mode.SRC_ATOP
                )
                val arrowParams = ConstraintParams(-2)
                // The arrow is lined up with the avatar's vertical middle, with the avatar height
                // taken in dp. For a 40 dp avatar, the margin is the pixel size of 20 dp minus
                // that of 7 dp.
                arrowParams.topMargin = AppUtils.dpToPx(avatarModel.height / 2f) - AppUtils.dpToPxInt(7)
                arrowParams.topToTop = 0
                if (model.isReceived()) {
                    arrowParams.leftToRight = avatarId
                    arrowParams.leftMargin = AppUtils.dpToPxInt(2)
                } else {
                    arrowParams.rightToLeft = avatarId
                    arrowParams.rightMargin = AppUtils.dpToPxInt(2)
                }
                arrow.setLayoutParams(arrowParams)
                rootLayout.addView(avatarView, avatarParams)
                rootLayout.addView(arrow)
            } else {
                // Without an avatar the bubble's side constraint is 0, the same value used for the
                // other side's constraint.
                arrowId = 0
            }
            val opaqueView = rootLayout.getChildAt(0) as ChatMessageView
            opaqueView.chatTransfer = ChatNavigationCallback(fragment, 0)
            opaqueView.setModel(model)
            // Only system messages make the bubble clickable.
            opaqueView.setClickable(model.system)
            val itemParams: ConstraintParams
            if (model.isReceived()) {
                itemParams = ConstraintParams(0)
                itemParams.leftToRight = arrowId
                itemParams.rightToRight = 0
            } else {
                itemParams = ConstraintParams(0)
                itemParams.rightToLeft = arrowId
                itemParams.leftToLeft = 0
            }
            itemParams.topToTop = 0
            // The bubble is at least as tall as the avatar, so the arrow placed at the avatar's
            // middle stays beside it.
            opaqueView.setMinimumHeight(
                if (avatarModel != null) AppUtils.dpToPx(avatarModel.height.toFloat()) else 0
            )
            opaqueView.setLayoutParams(itemParams)
            // The !! throws when attachments is null. Type 7 is cast to a picture attachment and
            // type 25 to a video attachment. Each gets a different loader callback, and a type
            // whose class does not match the cast throws.
            for (att in model.attachments!!) {
                if (att.type == 7) {
                    val picAtt = att as AttachModel.PictureAttachModel
                    val msgLoader = fragment.chatMessageLoader!!
                    picAtt.setListCompiler(msgLoader.journalCallback)
                } else if (att.type == 25) {
                    val videoAtt = att as AttachModel.VideoAttachModel
                    val msgLoader = fragment.chatMessageLoader!!
                    videoAtt.setListCompiler(msgLoader.messageCallback)
                }
            }
        }
    }

    /**
     * Puts the ChatMessageView at child index 0, which bindItem relies on. The position argument
     * is not read.
     */
    override fun createItemViewHolder(parent: RecyclerView, idx: Int): BaseViewHolder {
        val context = fragment.requireContext()
        val opaqueView = ChatMessageView(context)
        val contentWrapper = ConstraintLayout(SpacesChatsApp.resolveContext(fragment.context))
        val wrapperParams = ConstraintParams(-1)
        contentWrapper.setLayoutParams(wrapperParams)
        contentWrapper.addView(opaqueView)
        return ChatMessageViewHolder(fragment, contentWrapper)
    }

    override fun hideEmptyView() {
        super.hideEmptyView()
        // With fewer than 30 items loaded (for example 12), bottom loading is enabled.
        if ((chatModelsAdapter.items as SortedModelList<*>).size < pageSize) {
            enableLoadBottom(true)
        }
        // The list is scrolled to the last item only when the fragment reports that it can refresh
        // from the recycler view.
        if (fragment.canRefreshFrom(fragment.recyclerView)) {
            val manager = fragment.layoutManager
            if (manager != null) {
                manager.scrollToPosition(manager.itemCount - 1)
            }
        }
    }

    init {
        // DismissCallback mode 1 receives this adapter as the removal handler for the track
        // player.
        trackView.remover = DismissCallback(1, this)
        val resContext = SpacesChatsApp.resolveContext(fragment.context)
        val host = ContactPresenterHost(resContext)
        host.addView(trackView)
        host.setPadding(0, AppUtils.dpToPxInt(12), 0, 0)
        host.expanded = false // the bar takes room once the journal shows the playing track (ChatFragment)
        host.updateLayout()
        trackFooter = host
        // Index 0 keeps the player bar above every message row.
        addHeaderAt(trackFooter, 0)
    }
}
