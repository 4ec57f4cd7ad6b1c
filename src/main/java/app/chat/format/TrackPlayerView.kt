/*
 * Shows a player bar for one MusicTrackModel and forwards its buttons and seek drags to the shared
 * PlaylistPlayer. Position, duration and state changes are posted to the main thread, as
 * DispatchRunnable kind 1 and DispatchTask kind 4, and are not applied to the views directly.
 * updateState then sets the controls for a state. Times are kept in milliseconds while the seek
 * bar works in seconds, so values are multiplied or divided by 1000 at that boundary. The view
 * adds itself weakly to the player's callbacks when constructed.
 */
package app.chat.format

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.auth.PostLoginTask
import app.chat.callbacks.DispatchRunnable
import app.chat.callbacks.DispatchTask
import app.glue.MediaViewerActivity
import app.media.PlaylistPlayer
import playback.PlaybackService
import app.playback.PlayerView
import app.cyrinex.functions.SpacesChatsLambda
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.MusicTrackModel
import com.alladex.app.cyrinex.services.AudioService
import com.alladex.app.cyrinex.services.AudioServiceLT30
import java.lang.ref.WeakReference

class TrackPlayerView(context: Context) : RelativeLayout(context),
    View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    PlayerView
{

    private val titleView: TextView
    private val artistView: TextView
    private val playButton: ImageView
    val stopButton: ImageView
    val shuffleButton: ImageView
    private val seekBar: SeekBar
    val progressBar: ProgressBar
    val timeView: TextView
    private val albumArt: ImageView

    // Called after the player is released when close is tapped. When it is null, close only
    // releases the player.
    var remover: (() -> Unit)? = null

    // While this is null, onClick and onProgressChanged return at once, so no control has any
    // effect.
    var audio: MusicTrackModel? = null
        private set

    // The track, its length and the position played, as DispatchRunnable kind 1 shows them.
    val track: MusicTrackModel?
        get() = audio
    val durationMs: Long
        get() = duration
    val positionMs: Long
        get() = position

    // Both values are in milliseconds, for example a 3 minute track has duration 180000.
    private var position: Long = 0
    private var duration: Long = 0

    // Posts a DispatchRunnable of kind 1 with the flag through SpacesChatsApp.postToMainThread, so
    // any thread may call it.
    private fun setDuration(updateCaption: Boolean) {
        SpacesChatsApp.postToMainThread(DispatchRunnable(this, updateCaption, 1))
    }

    fun setPosition(position: Int) {
        val ms = position.toLong()
        // An unchanged value returns early. A tick that repeats the same position posts nothing.
        if (this.position == ms) {
            return
        }

        this.position = ms
        setDuration(true)
    }

    fun setDurationMs(duration: Int) {
        val ms = duration.toLong()
        // Calling setDurationMs(180000) twice posts only once, because the second call finds the
        // value already stored.
        if (this.duration == ms) {
            return
        }

        this.duration = ms
        setDuration(true)
    }

    // The name the track model calls it by on each playback tick.
    fun setDuration(duration: Int) = setDurationMs(duration)

    override fun onClick(v: View) {
        val audio = audio ?: return
        val viewId = v.id

        when (viewId) {
            R.id.play -> {
                PlaylistPlayer.getInstance().onTrackStateChanged(audio)
            }
            R.id.next -> {
                PlaylistPlayer.getInstance().playNext()
            }
            R.id.previous -> {
                PlaylistPlayer.getInstance().playPrevious()
            }
            R.id.stop -> {
                PlaylistPlayer.getInstance().stop()
            }
            R.id.close -> {
                PlaylistPlayer.getInstance().release()
                remover?.invoke()
                SpacesChatsApp.instance!!.getPendingCallback()
            }
            R.id.download -> {
                // A null or empty downloadURL makes the button do nothing.
                if (TextUtils.isEmpty(audio.downloadURL)) {
                    return
                }
                // From API 31 the download starts without any storage permission check. The
                // context must be a MediaViewerActivity, or the cast throws.
                if (Build.VERSION.SDK_INT >= 31) {
                    @Suppress("NAME_SHADOWING")
                    val context = context as MediaViewerActivity
                    PostLoginTask(context, Uri.parse(audio.downloadURL)).execute()
                    return
                }

                @Suppress("NAME_SHADOWING")
                val context = context as MediaViewerActivity
                val permissions = listOf("android.permission.WRITE_EXTERNAL_STORAGE")
                val task = PostLoginTask(context, Uri.parse(audio.downloadURL))
                // Without storage access the task is parked until the permission result arrives.
                for (permission in permissions) {
                    // 0 is PERMISSION_GRANTED. The parked task is stored under cache key 2, and
                    // the same 2 is used as the request code.
                    if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                        val cache = context.fragmentCache
                        cache.put(2, task)
                        ActivityCompat.requestPermissions(context, permissions.toTypedArray(), 2)
                        return
                    }
                }

                task.execute()
            }
            R.id.shuffle -> {
                shuffleButton.isEnabled = false
                val player = PlaylistPlayer.getInstance()
                // A trackIndex above -1 means a current track exists. That track is stopped on
                // AudioServiceLT30 below API 30 or on AudioService otherwise, and nothing is
                // stopped if the service instance is null.
                if (player.playlist != null && player.trackIndex > -1) {
                    player.queuePauseScript()
                    val playbackService: PlaybackService? = if (Build.VERSION.SDK_INT < 30) {
                        AudioServiceLT30.instance
                    } else {
                        AudioService.instance
                    }

                    if (playbackService != null) {
                        val track = player.playlist!!.getTrack(player.trackIndex)!!
                        playbackService.stopTrack(track, true)
                    }
                }

                // The shuffle runs whenever a playlist exists, even with no current track, and
                // stopped is set to true before the reorder.
                val playlist = player.playlist
                if (playlist != null) {
                    player.stopped = true
                    playlist.shuffle()
                }
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean)
    {
        val audio = this.audio ?: return
        // Only user drags are forwarded. Progress set from code arrives with fromUser false and is
        // ignored, so position updates cannot feed back into the player.
        if (fromUser) {
            val player = PlaylistPlayer.getInstance()
            val playlist = player.playlist
            if (playlist != null) {
                playlist.setPosition(audio, progress)
            }
            // Progress is in seconds, so a drag to 42 stores 42000 ms. false is passed as the
            // flag, where the other callers pass true.
            position = progress.toLong() * 1000
            setDuration(false)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) { }
    override fun onStopTrackingTouch(seekBar: SeekBar) { }

    fun setBuffered(millis: Int) {
        // Integer division truncates, so 90500 ms buffered shows as 90 seconds.
        val seconds = (millis / 1000)
        seekBar.setSecondaryProgress(seconds)
    }

    fun setState(state: Int)
    {
        SpacesChatsApp.postToMainThread(DispatchTask(state, this, 4))
    }

    fun setTrack(track: MusicTrackModel?) {
        // For the same instance (===), only the state is refreshed. Title, artist, art and
        // duration are not reloaded.
        if (track != null && track === audio) {
            setState(track.state)
            return
        }

        audio = track
        // A null track clears audio and returns, and the labels and art keep their last values.
        if (track == null) {
            return
        }
        // The track's duration is in seconds, so 215 becomes 215000 ms.
        duration = (track.duration * 1000).toLong()
        artistView.text = track.artist
        titleView.text = track.title
        setDuration(true)
        setState(track.state)

        track.getAlbumPictureBitmap { albumArt.setImageBitmap(it) }
    }

    companion object {

        // Applies a playback state (-1 stopped, 0/1 loading or playing, 2 paused) to the controls.
        @JvmStatic
        fun updateState(state: Int, view: TrackPlayerView) {
            // The caption stays player_pause for -1 and 2, and only the 0 or 1 branch replaces it.
            var caption = R.string.player_pause

            val seekBar = view.seekBar
            val playButton = view.playButton
            // Stopping resets position to 0, posts a time update and clears the buffered bar.
            if (state == -1) {
                view.position = 0
                view.setDuration(true)
                seekBar.setSecondaryProgress(0)
                playButton.setImageResource(R.drawable.ic_player_pause)
                playButton.contentDescription = SpacesChatsApp.getAppString(caption)
            } else if (state == 0 || state == 1) {
                playButton.setImageResource(R.drawable.ic_player_buffering)
                caption = R.string.player_buffering
                playButton.contentDescription = SpacesChatsApp.getAppString(caption)
            } else if (state == 2) {
                playButton.setImageResource(R.drawable.ic_player_pause)
                playButton.contentDescription = SpacesChatsApp.getAppString(caption)
            }

            // For state 0 the seek bar is invisible and the spinner shown. For state 1 the
            // buffering icon shows but the seek bar stays visible. For -1 the seek bar is visible
            // but disabled, and any other state only changes these three lines.
            seekBar.visibility = if (state != 0) View.VISIBLE else View.INVISIBLE
            seekBar.isEnabled = state != -1
            view.progressBar.visibility = if (state != 0) View.INVISIBLE else View.VISIBLE
        }

    }

    init
    {
        val context = context
        // attachToRoot is true, so the layout becomes this view's children and the lookups below
        // find them.
        LayoutInflater.from(context).inflate(R.layout.view_audio_player, this, true)

        titleView = findViewById(R.id.title)
        titleView.setTextColor(SpacesChatsApp.getAppColor(R.color.secondary_text))
        artistView = findViewById(R.id.artist)
        artistView.setTextColor(SpacesChatsApp.getAppColor(R.color.secondary_text))
        playButton = findViewById(R.id.play)
        playButton.setOnClickListener(this)
        findViewById<View>(R.id.next).setOnClickListener(this)
        findViewById<View>(R.id.previous).setOnClickListener(this)
        stopButton = findViewById(R.id.stop)
        stopButton.setOnClickListener(this)
        findViewById<View>(R.id.close).setOnClickListener(this)
        shuffleButton = findViewById(R.id.shuffle)
        shuffleButton.setOnClickListener(this)
        findViewById<View>(R.id.download).setOnClickListener(this)
        seekBar = findViewById(R.id.seek)
        seekBar.setOnSeekBarChangeListener(this)
        val drawable = seekBar.progressDrawable
        // The seek bar, the progress bar and the indeterminate spinner all get the accent tint
        // with SRC_ATOP.
        drawable.colorFilter = PorterDuffColorFilter(
            SpacesChatsApp.getAppColor(R.color.color_accent),
            PorterDuff.Mode.SRC_ATOP)
        progressBar = findViewById(R.id.progress_bar)
        val progressBar = this.progressBar
        val progressDrawable = progressBar.progressDrawable
        progressDrawable.colorFilter = PorterDuffColorFilter(
            SpacesChatsApp.getAppColor(R.color.color_accent),
            PorterDuff.Mode.SRC_ATOP)
        val indeterminateDrawable = progressBar.indeterminateDrawable
        indeterminateDrawable.colorFilter = PorterDuffColorFilter(
            SpacesChatsApp.getAppColor(R.color.color_accent),
            PorterDuff.Mode.SRC_ATOP)
        timeView = findViewById(R.id.time)
        timeView.setTextColor(SpacesChatsApp.getAppColor(R.color.color_accent))
        albumArt = findViewById(R.id.icon)
        // These two posts show a zero time and the stopped layout before any track is set.
        setDuration(true)
        setState(-1)
        // The WeakReference lets this view be garbage collected even while it is still listed in
        // the player's callbacks.
        PlaylistPlayer.getInstance().callbacks.add(WeakReference(this))
    }

}
