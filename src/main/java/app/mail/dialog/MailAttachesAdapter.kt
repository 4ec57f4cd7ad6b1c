/*
 * Lists a mail contact's attachments in a paged RecyclerView, topped by a tab header for picking
 * the attachment kind. The init block builds that header. getDataItemType maps each model to a
 * type code, createItemViewHolder builds a view for that code, and bindItem fills the view and
 * attaches a click listener to its play button or tile. Paging stays off until the first
 * updateLoadState; after that, onLoadStarted shows the footer and asks the fragment for more. Each
 * load-state update also stops the refresh spinner and, when the player is on this contact's
 * attachment playlist, rebuilds that playlist from the loaded music.
 */
package app.mail.dialog

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.chat.attach.AttachmentItemView
import app.chat.attach.BaseChatView
import app.chat.attach.FileAttachView
import app.chat.attach.MusicPlayerView
import app.chat.callbacks.PagedRecyclerAdapter
import app.chat.handlers.ClickDispatcher
import app.chat.handlers.MultiClickListener
import app.chat.format.ContactPresenterHost
import app.media.PlaylistPlayer
import app.recycler.BaseViewHolder
import app.chats.async.TabSelectionListener
import androidx.appcompat.view.ContextThemeWrapper as ThemeContext
import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.MailAttachesFragment
import com.alladex.app.cyrinex.views.containers.SpacTabLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

class MailAttachesAdapter(
        val fragment: MailAttachesFragment)
    : PagedRecyclerAdapter(AttachModel::class.java, false) {

    // region Variables
    var loaded: Boolean = false
    // The screen's name for the loading footer's flag, cleared before a refresh.
    var loadingAnim: Boolean by this::footerShown
    // endregion

    override fun getDataItemType(i: Int): Int {
        // Codes feed createItemViewHolder: 5 builds a file view, 6 a music player, and every other
        // code, including 7, 25 and the fallback 82 for any other or null model, gets a tile. The
        // header's tabs reuse 7, 25, 6 and 5.
        return when (getModel(i) as AttachModel?) {
            is AttachModel.FileAttachModel -> 5
            is AttachModel.MusicAttachModel -> 6
            is AttachModel.PictureAttachModel -> 7
            is AttachModel.VideoAttachModel -> 25
            else -> 82
        }
    }

    override fun isPagingEnabled(): Boolean {
        // Reported false until updateLoadState has run once; nothing here sets it back to false.
        return loaded
    }

    override fun onLoadStarted() {
        // Footer first, then the request, so the footer is up while the fragment loads.
        showLoadingFooter()
        fragment.loadMore()
    }

    override fun updateLoadState(state: Boolean, async: Boolean) {
        super.updateLoadState(state, async)
        loaded = true
        // The layout comes from a reference that can yield null; then only the spinner reset is
        // skipped.
        val view: SwipyRefreshLayout? = fragment.refreshLayoutRef.get()
        view?.setRefreshing(false)
        val player: PlaylistPlayer = PlaylistPlayer.getInstance()
        val playlist: PlaylistModel? = player.playlist
        // Only a playlist whose page id is "MessageAttachesList:" plus this contact's id is
        // rebuilt, so another screen's playlist is left alone.
        if (playlist != null && playlist.pageId == "MessageAttachesList:${fragment.contactId}") {
            val music = PlaylistModel.createPlaylist("MessageAttachesList:${fragment.contactId}")
            forEachModel(MusicTrackCollector(music))
            // Looks up the playing track in the rebuilt list; a negative position leaves the
            // player's current playlist untouched.
            val pos: Int = music.trackPosition(playlist.getTrack(player.trackIndex))
            if (pos >= 0) {
                player.playlist = music
                player.playTrack(music.getTrack(pos), true)
            }
        }
    }

    override fun bindItem(viewHolder: BaseViewHolder, i: Int) {
        // createItemViewHolder only makes AttachViewHolder, so this cast holds for every data row.
        val holder: AttachViewHolder = viewHolder as AttachViewHolder
        val model: AttachModel? = getModel(i) as AttachModel?
        if (model is AttachModel.FileAttachModel) {
            // File rows return early and get no listener here.
            val fave: FileAttachView = holder.view as FileAttachView
            fave.setModel(model)
            return
        }
        var playButton: View? = null
        var listener: View.OnClickListener? = null
        if (model is AttachModel.MusicAttachModel) {
            val musicView: MusicPlayerView = holder.view as MusicPlayerView
            // audio is asserted non-null, so a music item without it throws here.
            model.audio!!.setView(musicView)
            musicView.setModel(model)
            playButton = musicView.playButton
            // Music rows take clicks on the play button only, routed through ClickDispatcher with
            // code 8.
            listener = ClickDispatcher(this, 8, model)
        }
        if (model is AttachModel.PictureAttachModel) {
            val tileView: AttachmentItemView = holder.view as AttachmentItemView
            playButton = tileView
            tileView.setModel(model)
            // Picture and video tiles both use MultiClickListener, but with adapter and fragment
            // in opposite order and codes 2 and 3.
            listener = MultiClickListener(this, fragment, model, 2)
        }
        if (model is AttachModel.VideoAttachModel) {
            val tileView: AttachmentItemView = holder.view as AttachmentItemView
            playButton = tileView
            tileView.setModel(model)
            listener = MultiClickListener(fragment, this, model, 3)
        } else if (model is AttachModel.ExternalVideoAttachModel) {
            val tileView: AttachmentItemView = holder.view as AttachmentItemView
            playButton = tileView
            tileView.setModel(model)
            listener = ClickDispatcher(fragment, 9, model)
        }
        // A model that matches no branch leaves both null, so no listener is set.
        playButton?.setOnClickListener(listener)
    }

    override fun createItemViewHolder(parent: RecyclerView, viewType: Int): BaseViewHolder {
        val view: BaseChatView = when (viewType) {
            5 -> FileAttachView(parent.context)
            6 -> MusicPlayerView(parent.context, 0)
            else -> {
                // picture, video and other tiles are sized to the screen
                val tileView: AttachmentItemView = AttachmentItemView(parent.context)
                // Every tile, whatever its code, is resized to the screen with 6 dp converted to
                // pixels.
                tileView.resizeToScreen(AppUtils.dpToPxInt(6))
                tileView
            }
        }
        val holder: AttachViewHolder = AttachViewHolder(view)
        // Clickable but not focusable, with clicks sent to the holder; the play buttons get their
        // real listeners in bindItem.
        view.setClickable(true)
        view.setFocusable(false)
        view.setFocusableInTouchMode(false)
        view.setOnClickListener(holder)
        // Must be set before bindItem, which casts holder.view.
        holder.view = view
        return holder
    }

    override fun onDataChanged() {}

    // region Initialization
    init {
        // Header is a ContactPresenterHost wrapping a tab layout themed with
        // Theme_Controls_TabLayout, inserted as header 0.
        val pl: ViewGroup = ContactPresenterHost(SpacesChatsApp.resolveContext(fragment.activity))
        val tabLayout: SpacTabLayout = SpacTabLayout(ThemeContext(SpacesChatsApp.resolveContext(fragment.activity), R.style.Theme_Controls_TabLayout), null as Int?)
        // Parallel lists: tab i shows names[i] and stands for type code types[i], the codes
        // getDataItemType returns.
        val types: List<Int> = listOf(7, 25, 6, 5)
        val names: List<Int> = listOf(R.string.attach_picture, R.string.attach_video, R.string.attach_music, R.string.attach_file)
        for (i in 0 until types.size) {
            val tab = tabLayout.getTabs().newTab()
            tab.setText(SpacesChatsApp.string(names[i]))
            // The first tab added is selected by default; a tab whose code equals attachType is
            // then selected, e.g. attachType 6 selects the third, music tab.
            tabLayout.getTabs().addTab(tab, tabLayout.getTabs().getTabCount() == 0)
            if (fragment.attachType != null && fragment.attachType == types[i]) {
                tab.select()
            }
        }
        // Added only after the loop, so it is not attached while the tabs above are selected; it
        // gets the same types list.
        tabLayout.getTabs().addOnTabSelectedListener(
                TabSelectionListener(
                        fragment,
                        types,
                        1
                )
        )
        pl.addView(tabLayout)
        this.addHeaderAt(pl, 0)
    }
    // endregion
}
