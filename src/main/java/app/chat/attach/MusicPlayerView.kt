/*
 * Shows one music track in chat, with a seek bar, play button and optional title, cover, counters,
 * attach and menu buttons. The constructor's mode picks the layout. Mode 2 is compact and has no
 * title, cover or counters, mode 1 is full and shows the cover, counters and both buttons, and
 * other values are full without those. setModel binds an attachment's audio, fills the text and
 * listeners, then refreshes the time and applies the track's state. Position and duration changes,
 * and user seeks, post a DispatchRunnable with code 7 to the main thread. User seeks also move the
 * shared PlaylistPlayer playlist.
 */
package app.chat.attach

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.chat.callbacks.DispatchRunnable
import app.media.PlaylistPlayer
import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.models.files.MusicModel
import com.alladex.app.cyrinex.models.files.PreviewPictureModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.views.CorneredImageView

class MusicPlayerView(context: Context?, private val mode: Int) :
    BaseChatView(context!!), View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    MusicViewContract {

    /**
     * Taken from the attachment's audio in setModel; while null, user seeks are ignored.
     */
    var model: MusicModel? = null

    /**
     * Starts at -1; the menu listener deletes this id when isAttached is true.
     */
    var fileId = -1

    /**
     * Chooses delete over copy-to-me in the menu button's listener.
     */
    var isAttached = false

    /**
     * The attach button is shown only when this is true and the track has a download URL.
     */
    var showAttachButton = false

    /**
     * In milliseconds; setModel multiplies the model's duration in seconds by 1000.
     */
    var durationMs: Long = 0

    /**
     * In milliseconds; a user seek sets it to progress × 1000, since the seek bar counts seconds.
     */
    var positionMs: Long = 0

    /**
     * Its secondary progress holds the buffered percentage passed to setBuffered.
     */
    val progressBar: SeekBar

    val timeView: TextView

    val playButton: AppCompatImageView

    // The play button, for the attachment that starts its own playlist from it.
    @JvmName("playButtonView")
    fun getPlayButton(): AppCompatImageView = playButton

    private val container: ViewGroup

    val attachButton: AppCompatImageView

    val menuButton: AppCompatImageView

    var titleView: TextView? = null

    /**
     * Stays null in compact mode (2), like every nullable view here, because those views are only
     * looked up in full layouts.
     */
    var coverView: CorneredImageView? = null

    private var downloadsView: TextView? = null

    private var commentsView: TextView? = null

    private var sharesView: TextView? = null

    init {
        // Mode 2 inflates the compact layout; every other mode inflates the full one.
        LayoutInflater.from(getContext())
            .inflate(if (mode == 2) R.layout.music_player_compact else R.layout.music_player, this, true)
        progressBar = findViewById<SeekBar>(R.id.progress).apply {
            setOnSeekBarChangeListener(this@MusicPlayerView)
            secondaryProgress = 0
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            // 8 dp of horizontal padding and none vertically.
            val p = AppUtils.dpToPxInt(8)
            setPadding(p, 0, p, 0)
        }
        playButton = findViewById(R.id.play)
        attachButton = findViewById(R.id.attach)
        menuButton = findViewById(R.id.more_menu)
        timeView = findViewById(R.id.time)
        // Only full layouts look up the title, cover and counter views. In mode 1 the cover and
        // both buttons are also made visible and the counters get 16 dp icons.
        if (mode != 2) {
            titleView = findViewById(R.id.title)
            coverView = findViewById(R.id.cover)
            downloadsView = findViewById(R.id.downloads)
            commentsView = findViewById(R.id.comments)
            sharesView = findViewById(R.id.shares)
            val layoutParams = timeView.layoutParams as RelativeLayout.LayoutParams
            if (mode == 1) {
                coverView!!.visibility = View.VISIBLE
                var countDrawable = AppUtils.getDrawable(R.drawable.ic_download)
                // mutate() keeps these bounds, and the later color filter, on this drawable
                // instance rather than on others loaded from the same resource.
                countDrawable.mutate().setBounds(0, 0, AppUtils.dpToPxInt(16), AppUtils.dpToPxInt(16))
                downloadsView!!.setCompoundDrawables(countDrawable, null, null, null)
                countDrawable = AppUtils.getDrawable(R.drawable.icon_chat_msg)
                countDrawable.mutate().setBounds(0, 0, AppUtils.dpToPxInt(16), AppUtils.dpToPxInt(16))
                commentsView!!.setCompoundDrawables(countDrawable, null, null, null)
                countDrawable = AppUtils.getDrawable(R.drawable.icon_launch)
                countDrawable.mutate().setBounds(0, 0, AppUtils.dpToPxInt(16), AppUtils.dpToPxInt(16))
                // Only the shares icon is tinted, with the purple text color.
                countDrawable.colorFilter = PorterDuffColorFilter(
                    AppUtils.getColor(R.color.text_purple),
                    PorterDuff.Mode.SRC_ATOP
                )
                sharesView!!.setCompoundDrawables(countDrawable, null, null, null)
                attachButton.visibility = View.VISIBLE
                menuButton.visibility = View.VISIBLE
                layoutParams.rightMargin = 0
            }
            // Reassigning the params makes the time view apply the margin; outside mode 1 they go
            // back unchanged.
            timeView.layoutParams = layoutParams
        }
        container = findViewById(R.id.container)
    }

    /**
     * Every time refresh goes through here, despite the name: the silent flag and code 7 are
     * posted to the main thread in a DispatchRunnable.
     */
    private fun setDuration(silent: Boolean) {
        AppUtils.postToMainThread(
            DispatchRunnable(
                this,
                silent,
                7
            )
        )
    }

    /**
     * A refresh is posted only on change, so setting 5000 twice posts once. Returning this allows
     * chained calls.
     */
    override fun setPositionMs(ms: Int): MusicPlayerView {
        val oldPosition = positionMs
        positionMs = ms.toLong()
        if (oldPosition != positionMs) {
            setDuration(true)
        }
        return this
    }

    /**
     * Same change check as setPositionMs: an equal duration posts nothing.
     */
    override fun setDurationMs(ms: Int): MusicPlayerView {
        val oldDuration = durationMs
        durationMs = ms.toLong()
        if (oldDuration != durationMs) {
            setDuration(true)
        }
        return this
    }

    override fun onClick(v: View) {}

    /**
     * Progress set from code arrives with fromUser false and is ignored. A drag to 42 moves the
     * playlist to 42, sets positionMs to 42000 and posts a non-silent refresh.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser && model != null) {
            val playlist: PlaylistModel? = PlaylistPlayer.getInstance().playlist
            playlist?.setPosition(model, progress)
            positionMs = (progress * 1000).toLong()
            setDuration(false)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    /**
     * Only the inner container gets the background, not this view itself.
     */
    fun setBackground(resId: Int) {
        container.background = AppUtils.getDrawable(resId)
    }

    fun setBuffered(percents: Int) {
        // The percentage is used directly as secondary progress, so it relies on the seek bar's
        // max.
        progressBar.secondaryProgress = percents
    }

    @SuppressLint("SetTextI18n")
    fun setModel(model: AttachModel.MusicAttachModel) {
        // When the new attachment has a different outerId, the old MusicModel is detached with
        // setView(null). Rebinding the same outerId keeps it.
        val oldModel = this.model
        if (oldModel != null && oldModel.outerId != model.outerId) {
            if (oldModel is MusicModel) {
                oldModel.setView(null)
            }
        }
        this.model = model.audio
        // Seconds to milliseconds: 185 becomes 185000. this.model!! throws if the attachment has
        // no audio.
        durationMs = (this.model!!.duration * 1000).toLong()
        if (mode != 2) {
            // A title is "artist - title" only when the artist is non-empty; for "A" and "T" it
            // shows "A - T", otherwise just "T".
            if (TextUtils.isEmpty(this.model!!.artist)) {
                titleView!!.text = this.model!!.title
            } else {
                val artistName: String =
                    if (!TextUtils.isEmpty(this.model!!.artist)) {
                        this.model!!.artist + " - "
                    } else ""
                titleView!!.text = artistName + this.model!!.title
            }
        }
        // A missing or empty download URL hides the attach button whatever showAttachButton says.
        if (!TextUtils.isEmpty(model.audio?.downloadURL)) {
            attachButton.setOnClickListener(
                MusicAttachClickListener(
                    model,
                    this
                )
            )
            attachButton.visibility =
                if (showAttachButton) View.VISIBLE else View.GONE
        } else {
            attachButton.visibility = View.GONE
        }
        // The control's word (its layout's attach_word) shows with it.
        findViewById<View>(R.id.attach_word).visibility = attachButton.visibility
        // Mode 1 replaces the title with the extension added and grayed. For "A", "T" and "mp3" it
        // shows "A - T.mp3" and grays ".mp3", from length − 4 to the end. ext!! throws when the
        // extension is null.
        if (mode == 1) {
            val artistName: String =
                if (!TextUtils.isEmpty(this.model!!.artist)) {
                    this.model!!.artist + " - "
                } else ""
            val attachTitle = artistName + this.model!!.title + '.' + model.ext
            val title = SpannableString(attachTitle)
            title.setSpan(
                ForegroundColorSpan(AppUtils.getColor(R.color.text_gray)),
                title.length - model.ext!!.length - 1, title.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            titleView!!.text = title
            // A preview picture loads from its URL; without one, the album bitmap arrives later
            // through CoverBitmapCallback.
            val preview: PreviewPictureModel? = if (this.model is MusicModel) { (this.model!! as MusicModel).previewPictureModel } else null
            if (preview != null) {
                AppUtils.loadPlaceholderImage(preview.url!!, coverView)
            } else {
                this.model!!.getAlbumPictureBitmap(CoverBitmapCallback(this))
            }
            // With no downloads the count stays INVISIBLE and keeps its space, while empty comment
            // and share counts below are GONE.
            if (model.audio!!.downloadsCnt > 0) {
                downloadsView?.text = model.audio!!.downloadsCnt.toString()
                downloadsView?.contentDescription = AppUtils.getFormattedString(R.string.downloads_count, model.audio!!.downloadsCnt)
                downloadsView?.visibility = View.VISIBLE
            } else {
                downloadsView?.visibility = View.INVISIBLE
            }
            if (model.audio!!.commentsCnt > 0) {
                commentsView?.text = model.audio!!.commentsCnt.toString()
                commentsView?.contentDescription = AppUtils.getFormattedString(R.string.comments_count, model.audio!!.commentsCnt)
                commentsView?.visibility = View.VISIBLE
            } else {
                commentsView?.visibility = View.GONE
            }
            val sharesCnt = model.audio!!.sharesCnt
            if (sharesCnt > 0) {
                sharesView!!.text = model.audio!!.sharesCnt.toString()
                sharesView!!.contentDescription = AppUtils.getFormattedString(R.string.shares_count, model.audio!!.sharesCnt)
                sharesView!!.visibility = View.VISIBLE
            } else {
                sharesView!!.visibility = View.GONE
            }
            // Only attachment type 6 gets the menu button with the delete-or-copy action; the
            // delete request sends the same 6 as its Type.
            if (model.type == 6) {
                menuButton.setOnClickListener(
                    MusicAttachClickListener(
                        this,
                        model
                    )
                )
                menuButton.visibility = View.VISIBLE
            } else {
                menuButton.visibility = View.GONE
            }
        }
        // Posts a silent refresh for the new duration, then applies the track's current state.
        setDuration(true)
        setState(this.model!!.state)
    }

    fun setState(state: Int) {
        // -1 resets the track; 0 and 1 show the pause button, 2 the play button
        when (state) {
            -1 -> {
                positionMs = 0L
                setDuration(true)
                progressBar.secondaryProgress = 0
                playButton.setImageResource(R.drawable.button_play)
                playButton.contentDescription = AppUtils.getString2(R.string.play)
            }
            0, 1 -> {
                playButton.setImageResource(R.drawable.button_pause)
                playButton.contentDescription = AppUtils.getString2(R.string.pause)
            }
            2 -> {
                playButton.setImageResource(R.drawable.button_play)
                playButton.contentDescription = AppUtils.getString2(R.string.play)
            }
        }
        // Only -1 disables seeking and hides the thumb with alpha 0. Any other value, including
        // ones that change no icon above, enables the bar and restores alpha 255.
        if (state == -1) {
            progressBar.isEnabled = false
            progressBar.thumb.mutate().alpha = 0
        } else {
            progressBar.isEnabled = true
            progressBar.thumb.mutate().alpha = 255
        }
    }

    /**
     * Routes the platform's Drawable setter to the inner container as well, matching the
     * resource-id version.
     */
    override fun setBackground(background: Drawable) {
        container.background = background
    }
}
