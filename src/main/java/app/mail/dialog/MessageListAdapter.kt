/*
 * Binds a mail dialog's paged messages to a RecyclerView and handles scrolling and loading around
 * them. Each row is a horizontal layout whose MessageView is created once. On bind, received
 * messages get an avatar and a reply icon placed in front of it, and these are removed again
 * before the row is reused. Older messages are loaded through showTopLoading, which moves the list
 * controller's timeOffset back by one page. Each finished load then stops the refresh indicator,
 * scrolls on the first load, and rebuilds the player's playlist when that playlist belongs to this
 * list.
 */
package app.mail.dialog

import android.graphics.PorterDuff
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.attach.AppUtils as DisplayUtils
import app.chat.async.AddAttachedTracks
import app.chat.async.PagedRequest
import app.chat.async.SizedPageRequest
import app.chat.callbacks.PagedRecyclerAdapter
import app.chat.handlers.ClickDispatcher
import app.contacts.MessageView
import app.collections.SortedModelList
import playback.AnalyticsManager
import app.recycler.BaseViewHolder
import androidx.recyclerview.widget.RecyclerView.LayoutParams as RecyclerLayoutParams
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.MailDialogFragment
import com.alladex.app.cyrinex.views.CorneredImageView
import kotlin.math.max
import kotlin.math.min

class MessageListAdapter(private val fragment: MailDialogFragment) : PagedRecyclerAdapter(MessageModel::class.java, true) {
    /**
     * Read only by updateLoadState's first-load scroll, which steps back by this many rows plus
     * one.
     */
    var extraOffset = 0
    private val pageSize = 30
    /**
     * Stays true until a load state arrives that is not from cache, so a cached page and the fresh
     * page after it both get the initial scroll.
     */
    private var firstLoad = true

    override fun onLoadStarted() {
        this.showLoadingFooter()
        fragment.onDataReady()
    }

    override fun showTopLoading() {
        super.showTopLoading()
        val listController = fragment.listController
        if (listController != null) {
            // Requests the page just before timeOffset: the offset is max(timeOffset - 30, 0) and
            // the limit is capped at timeOffset, so the new rows end where the loaded ones begin.
            // With timeOffset 45 the request starts at 15; with 12 it starts at 0 and asks for at
            // most 12 rows.
            val request: PagedRequest = SizedPageRequest(pageSize, 0)
            request.active = true
            request.offset = max((listController.timeOffset - pageSize).toDouble(), 0.0).toInt()
            request.limit = min(request.limit.toDouble(), listController.timeOffset.toDouble())
                .toInt()
            // timeOffset moves to the new start before the load begins, so the next top load
            // reaches further back; once it reaches 0, the limit becomes 0.
            listController.timeOffset = request.offset
            listController.startLoad(request)
        }
    }

    override fun updateLoadState(isCached: Boolean, hasMore: Boolean) {
        super.updateLoadState(isCached, hasMore)

        // Stops a running pull-to-refresh indicator; the layout is held through a reference that
        // may already be empty.
        var layout = fragment.refreshLayoutRef.get()
        if (layout != null) {
            if (layout.isRefreshing) {
                layout = fragment.refreshLayoutRef.get()
                layout?.setRefreshing(false)
            }
        }

        if (firstLoad) {
            var layoutManager = fragment.layoutManager
            if (layoutManager != null) {
                val listController = fragment.listController
                // A positive total count takes priority and scrolls to that count shifted past the
                // header rows; otherwise extraOffset or the last visible row decides the position.
                if ((listController?.totalCount ?: 0) > 0) {
                    layoutManager.scrollToPosition(offsetByHeaders(listController!!.totalCount))
                } else if (extraOffset != 0) {
                    // Stepping back only lands on a real row when the last visible row is beyond
                    // extraOffset: with last visible 40 and extraOffset 30, row 9 goes to the top.
                    // Otherwise the list scrolls to one row above the last visible one.
                    if (layoutManager.lastVisiblePosition() > extraOffset) {
                        var layoutManager = fragment.layoutManager
                        if (layoutManager != null) {
                            // Keep the previously shown item in place after older items were added on top
                            layoutManager.scrollToPositionWithOffset(
                                layoutManager.lastVisiblePosition() - extraOffset - 1, 0)
                        }
                    } else {
                        layoutManager = fragment.layoutManager
                        layoutManager?.scrollToPosition(layoutManager.lastVisiblePosition() - 1)
                    }
                } else {
                    layoutManager.scrollToPosition(layoutManager.lastVisiblePosition() - 1)
                }
                fragment.updateScroll(fragment.recyclerView)
                if (!isCached) {
                    firstLoad = false
                }
            }
        }
        val listController = fragment.listController
        if (listController != null) {
            val playlist = AnalyticsManager.getInstance().playlist
            // The playing playlist is rebuilt only when its pageId equals this list's cache key,
            // and it is rebuilt from the tracks attached to the adapter's models.
            if (playlist != null && playlist.pageId == listController.cacheKey()) {
                val nativeList = PlaylistModel.createPlaylist(
                    listController.cacheKey(),
                )
                listController.adapter.forEachModel(AddAttachedTracks(nativeList))
                val position = nativeList.trackPosition(
                    playlist.getTrack(
                        AnalyticsManager.getInstance().trackIndex
                    )
                )
                // The current track is looked up in the rebuilt list. If it is not found (-1), the
                // old playlist stays; otherwise the new list replaces it and playTrack is called
                // with the track at its new position.
                if (position >= 0) {
                    AnalyticsManager.getInstance().setPlaylist(nativeList)
                    AnalyticsManager.getInstance().playTrack(nativeList.getTrack(position), true)
                }
            }
        }
    }

    override fun bindItem(holder: BaseViewHolder, i: Int) {
        val viewHolder = (holder as MessageViewHolder)
        val message = getModel(i) as MessageModel
        val context = fragment.context
        // Without a context nothing is bound, not even the holder's message.
        if (context != null) {
            viewHolder.message = message
            val layout: LinearLayout = viewHolder.layout
            // A row holds either only the MessageView or an avatar and a reply icon in front of
            // it. Removing index 0 twice strips both, which puts the MessageView back at index 0.
            if (layout.getChildCount() > 1) {
                layout.removeViewAt(0)
                layout.removeViewAt(0)
            }
            val messageView = layout.getChildAt(0) as MessageView
            messageView.setModel(message)
            messageView.setRootMargin(28)
            messageView.setClickable(message.isSystem())
            if (context is MailActivity) {
                messageView.setTalkerClickListener(context.mailTextArea)
            }
            val avatarModel = message.getAvatarModel()
            // Only received messages that have an avatar model get the avatar and icon, inserted
            // at indices 0 and 1 to match the removal above.
            if (avatarModel != null && message.isReceived()) {
                val layoutParams = LinearLayout.LayoutParams(-2, -2)
                layoutParams.topMargin = DisplayUtils.dpToPxInt(2)
                val avatarView = avatarModel.display(fragment.requireContext())
                if (avatarView is CorneredImageView) {
                    avatarView.setColorBackground(SpacesChatsApp.getColor(R.color.emulator_ic_profile))
                }
                avatarView!!.setOnClickListener(
                    ClickDispatcher(
                        message,
                        10,
                        fragment
                    )
                )
                // The author and the author's name must both be non-null here, because both are
                // forced.
                avatarView.setContentDescription(
                    SpacesChatsApp.getFormattedString(
                        R.string.reply_to_content,
                        message.getAuthor()!!.name!!
                    )
                )
                layout.addView(avatarView, 0, layoutParams)
                val imageView = AppCompatImageView(fragment.requireContext(), null)
                imageView.setRotation(180f)
                imageView.setImageDrawable(SpacesChatsApp.getDrawable(R.drawable.baseline_reply_24))
                imageView.setColorFilter(
                    SpacesChatsApp.getColor(R.color.ic_action_reply),
                    PorterDuff.Mode.SRC_ATOP
                )
                val outlineTextDrawable =
                    LinearLayout.LayoutParams(-2, -2)
                outlineTextDrawable.topMargin = DisplayUtils.dpToPxInt(8)
                outlineTextDrawable.leftMargin = DisplayUtils.dpToPxInt(2)
                imageView.setLayoutParams(outlineTextDrawable)
                layout.addView(imageView, 1)
            }
            // The attachment list must be non-null. Type 7 attachments are cast to pictures and
            // get the controller's loadRunner; type 25 attachments are cast to videos and get its
            // refreshRunner. listController must therefore exist whenever such attachments are
            // bound.
            for (attachModel in message.getAttachments()!!) {
                if (attachModel.getType() == 7) {
                    (attachModel as AttachModel.PictureAttachModel).setListCompiler(fragment.listController!!.loadRunner)
                } else if (attachModel.getType() == 25) {
                    (attachModel as AttachModel.VideoAttachModel).setListCompiler(fragment.listController!!.refreshRunner)
                }
            }
        }
    }

    override fun createItemViewHolder(parent: RecyclerView, i: Int): BaseViewHolder {
        val model = MessageView(fragment.requireContext())
        val layout =
            LinearLayout(fragment.context)
        // 0 means horizontal, so an avatar and icon added later sit before the message; the row
        // fills the parent's width and wraps its height.
        layout.setOrientation(0)
        layout.setLayoutParams(
            RecyclerLayoutParams(
                -1,
                -2
            )
        )
        layout.addView(model, LinearLayout.LayoutParams(-1, -2))
        return MessageViewHolder(
            fragment,
            layout
        )
    }

    /**
     * Besides hiding the empty view, this sets hasMoreBottom when fewer than one page (30) of
     * models is loaded. If the fragment reports bottom scroll, it also scrolls to the row above
     * the last visible one.
     */
    override fun hideEmptyView() {
        super.hideEmptyView()
        if (getModelCount() < pageSize) {
            setHasMoreBottom(true)
        }
        val fragment = fragment
        if (fragment.hasBottomScroll(fragment.recyclerView)) {
            val layoutManager = fragment.layoutManager
            layoutManager?.scrollToPosition(layoutManager.lastVisiblePosition() - 1)
        }
    }
}
