/*
 * Shows one video of a pager. It takes a VideoModel from the arguments, starts a
 * VideoSurfaceCallback on a SurfaceView, and wires click, double-tap and seek listeners that call
 * back into this fragment. Play and pause go through small tasks posted to the main thread, and
 * the stopped flag and playbackState keep repeated calls from posting again. onPause and onResume
 * read and write the host pager's currentPosition, resumedPosition, showPreview and autoLoad
 * fields, which is how a page leaving view hands its preview state to the page coming in. The
 * player is released by whichever of onDestroyView and onDestroy runs first; the other finds it
 * null.
 */
package app.chat.ui

import android.content.res.Configuration
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import com.alladex.app.cyrinex.models.files.ResolutionModel
import com.alladex.app.cyrinex.models.files.VideoModel
import com.alladex.app.cyrinex.views.ActionBarView
import com.alladex.app.cyrinex.views.base.ButtonView
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.ViewCompat
import actionbar.ActionBarInfo
import actionbar.ActionBarInfoSource
import app.attach.AppUtils
import app.core.DispatchAdapter
import app.core.DispatchRunnable as UiActionRunnable
import drawables.DrawableFactory
import app.attach.AppUtils as TimeUtils
import app.chat.async.ContactTask2
import app.upload.RequestParams
import app.media.MediaPlayerAction
import app.media.PlaybackListener
import app.media.VideoSurfaceCallback
import app.chat.callbacks.DispatchRunnable as MediaPlayerActionLoad
import app.chat.callbacks.UiActionRunnable as PlayerTask
import app.chat.callbacks.ResponseCallback
import kotlin.jvm.internal.Ref
import java.lang.ref.WeakReference
import androidx.fragment.app.Fragment
import activities.FragmentHost
import com.squareup.picasso.Picasso

class VideoPlayerFragment : Fragment(), PlaybackListener {

    var seekBar: SeekBar? = null
    var playPauseButton: ImageButton? = null
    var loadingBar: ProgressBar? = null
    var previewImage: ImageView? = null
    var currentTimeText: TextView? = null
    var durationText: TextView? = null
    var actionBarView: ActionBarView? = null
    var controlsLayout: RelativeLayout? = null
    var rewindButton: ButtonView? = null
    var forwardButton: ButtonView? = null
    var moreButton: ImageButton? = null
    var closeButton: ImageButton? = null
    var video: VideoModel? = null
    /**
     * Index of this page in the host pager, matched against host.currentPosition and
     * host.resumedPosition.
     */
    var position = 0
    /**
     * Weak, so this page never keeps the pager reachable; onPause and onResume skip all host work
     * once it has been collected.
     */
    var host = WeakReference<MediaPagerFragment?>(null)
    /** The pager page host, under the name the player's runnables read it by. */
    val hostRef get() = host
    var rightGestureDetector: GestureDetectorCompat? = null
    var leftGestureDetector: GestureDetectorCompat? = null
    /**
     * Set false before each player release and before a resolution switch.
     */
    var ready = false
    var resumed = false
    /**
     * Set true in onResume and cleared in onPause once this page is no longer the host's current
     * one.
     */
    var previewVisible = false
    /**
     * Copy of host.showPreview taken in onResume; while true, the preview image stays up when the
     * surface first appears.
     */
    var wasPreviewVisible = false
    // The names the prepared-player task reads and sets the flags above by.
    @set:JvmName("setReadyFlag")
    var isReady: Boolean
        get() = ready
        set(value) {
            // The setter has a JVM name of its own because ready already generates setReady.
            ready = value
        }
    val isPreviewVisible: Boolean get() = previewVisible
    var resolutionIndex = 0
    /**
     * Starts true so the first playIfReady can start playback; playIfReady clears it and
     * pausePlayback sets it again.
     */
    var stopped = true
    /**
     * -1 is both the starting value and the one onPause restores.
     */
    var playbackState = -1
    var controlsVisible = false
    var currentPosition: Long = 0
    var duration: Long = 0
    /**
     * Reads and writes duration itself, so both names always hold the same value.
     */
    var videoDuration: Long by this::duration
    var videoSurface: SurfaceView? = null
    var player: VideoSurfaceCallback? = null
    var resolutionText: TextView? = null
    var paused = false
    /**
     * A single instance, so removeCallbacks in scheduleHide, onPause and onDestroyView can find
     * and cancel the pending post.
     */
    val hideControlsTask = PlayerUiUpdater(this, 3)

    /**
     * Counterpart of playIfReady: it returns at once when already stopped, otherwise posts the
     * stop-side UI tasks and clears paused, which playIfReady sets.
     */
    fun pausePlayback() {
        if (this.stopped) {
            return
        }
        this.stopped = true
        AppUtils.postToMainThread(PlayerUiUpdater(this, 4))
        this.paused = false
        AppUtils.postToMainThread(ContactTask2(false, this, null))
        // No hide timer starts while playbackState is -1, its initial value and the one onPause
        // sets.
        if (this.playbackState != -1) {
            this.scheduleHide()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = this.arguments
        // Arguments are read only when no video is set on the instance yet.
        if (args != null && this.video == null) {
            this.video = args.getParcelable<VideoModel?>("video")
        }
        // finish() does not end this callback. With a null video, onCreateView returns the bare
        // layout; with no resolutions, the lookup there throws and is caught.
        if (this.video == null || this.video!!.resolutions.size == 0) {
            requireActivity().finish()
        } else {
            // The saved preference is clamped to this video's list; with 3 resolutions a saved 5
            // becomes 2.
            this.resolutionIndex =
                this.clampResolutionIndex(SpacesChatsApp.instance!!.prefs.getInt("current_resolution", 0))
            if (this.resolutionIndex < 0) {
                Log.e("ERROR", "IMPOSSIBLE RESOLUTION")
                requireActivity().finish()
                return
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_video_player, container, false) as RelativeLayout
        // Without a video, no player, listeners or view references are set up.
        val currentVideo = this.video ?: return v
        // Any failure looking up the stream leaves the layout without a player.
        val uri: Uri? = try {
            this.video!!.resolutions[this.clampResolutionIndex(this.resolutionIndex)].uri
        } catch (e: Exception) {
            Log.e("ERROR", "UNREAL EXCEPTION $e ")
            return v
        }
        // Taken from the model so the duration label and seek bar range are right before the
        // player reports anything.
        this.duration = currentVideo.duration
        this.currentTimeText = v.findViewById<TextView>(R.id.player_time_current)
        this.durationText = v.findViewById<TextView>(R.id.player_time_duration)
        this.videoSurface = v.findViewById<SurfaceView>(R.id.videoSurface)
        this.videoSurface?.setZOrderMediaOverlay(true)
        val btnPlayPause = v.findViewById<ImageButton>(R.id.player_play_pause)
        btnPlayPause.setOnClickListener(PlayerClickListener(this,  2))
        btnPlayPause.contentDescription = AppUtils.getString2(R.string.ui_play)
        this.playPauseButton = btnPlayPause
        val p = VideoSurfaceCallback(requireActivity() as FragmentHost, this.videoSurface!!.holder)
        // Weak, so the player does not keep this fragment reachable; both teardown paths replace
        // it with an empty reference before release.
        p.listenerRef = WeakReference(this)
        val path = uri.toString()
        p.startPlayback(path)
        p.source = path
        this.player = p
        val frameLayout = v.findViewById<FrameLayout>(R.id.touch_layer)
        frameLayout.setOnClickListener(PlayerClickListener(this,  3))
        // l1 carries -10 and feeds the left detector, and l2 carries 10 and feeds the right; each
        // also receives double taps.
        val l1 = SeekGestureListener(this, -10)
        val leftDetector = GestureDetectorCompat(this.requireContext(), l1)
        leftDetector.setOnDoubleTapListener(l1)
        this.leftGestureDetector = leftDetector
        val l2 = SeekGestureListener(this, 10)
        val rightDetector = GestureDetectorCompat(this.requireContext(), l2)
        rightDetector.setOnDoubleTapListener(l2)
        this.rightGestureDetector = rightDetector
        val rewind = v.findViewById<ButtonView>(R.id.player_rewind)
        // Starts fully transparent; alpha does not stop a view from getting touches.
        rewind.alpha = 0.0f
        rewind.setTextColorUno(R.color.black)
        rewind.background = DrawableFactory.createButtonBackground()
        // Rewind passes l2 before l1 and forward passes l1 before l2, with 0 and 1 as their kinds.
        rewind.setOnTouchListener(
            SeekTouchListener(
                this,
                l2,
                l1,
                0
            )
        )
        this.rewindButton = rewind
        val forward = v.findViewById<ButtonView>(R.id.player_forward)
        forward.alpha = 0.0f
        forward.setTextColorUno(R.color.black)
        forward.background = DrawableFactory.createButtonBackground()
        forward.setOnTouchListener(
            SeekTouchListener(
                this,
                l1,
                l2,
                1
            )
        )
        forwardButton = forward
        val btnMore = v.findViewById<ImageButton>(R.id.player_more)
        btnMore.setOnClickListener(PlayerClickListener(this,  4))
        this.moreButton = btnMore
        val btnClose = v.findViewById<ImageButton>(R.id.player_close)
        btnClose.setOnClickListener(PlayerClickListener(this,  0))
        this.closeButton = btnClose
        val loader = v.findViewById<ProgressBar>(R.id.progressBar)
        this.loadingBar = loader
        val seekFull = v.findViewById<SeekBar>(R.id.videoSeekBarFull)
        seekFull.setOnSeekBarChangeListener(ProgressSeekListener(this))
        this.seekBar = seekFull
        // Fills the labels and the seek bar from duration and a zero position; the controls layout
        // is only looked up after this.
        updateTimeDisplay(true)
        val controls = v.findViewById<RelativeLayout>(R.id.player_controls)
        this.controlsLayout = controls
        val resLabel = v.findViewById<TextView>(R.id.player_res_label)
        // resolutionIndex was already clamped in onCreate, so it indexes the list directly.
        resLabel.text = this.video!!.resolutions[this.resolutionIndex].p
        resLabel.setOnClickListener(PlayerClickListener(this,  1))
        this.resolutionText = resLabel
        previewImage = v.findViewById<ImageView>(R.id.previewImage)
        // Hidden videos get the transformed preview; others get the plain placeholder load.
        if (this.video != null && this.video!!.hidden) {
            AppUtils.loadTransformedImage(this.video!!.previewPicture!!, previewImage)
        } else {
            AppUtils.loadPlaceholderImage(this.video!!.previewPicture!!, previewImage)
        }

        val actionBar = v.findViewById<ActionBarView>(R.id.action_bar)
        // Posted so it runs once the action bar is attached; the insets listener below is built
        // with the same code 19.
        actionBar.post(UiActionRunnable(this, v, actionBar, 19))
        this.actionBarView = actionBar
        val dispatcher = DispatchAdapter(19, this)
        ViewCompat.setOnApplyWindowInsetsListener(v, dispatcher)
        val passedInfo = this.video!!.parentActionBarInfo
        // shared with the response callback, which reads the final value
        val commentUrl = Ref.ObjectRef<String>()
        commentUrl.element = ""
        // Info passed in by the parent is used as is, and no request is made; a missing
        // comment_url leaves the empty string.
        if (passedInfo != null) {
            actionBarView!!.setInfo(passedInfo)
            commentUrl.element = passedInfo.extras?.getString("comment_url") ?: ""
        } else {
            // Otherwise the action bar starts from the model's fields and is refreshed by a
            // getActionBarInfo request.
            val bundle = Bundle()
            bundle.putInt("object_type", this.video!!.type)
            bundle.putInt("object_ext_type", this.video!!.extType)
            bundle.putInt("object_id", this.video!!.outerId)
            bundle.putString("comment_url", this.video!!.link)
            bundle.putInt("comments_cnt", this.video!!.commentsCnt)
            bundle.putString("add_url", this.video!!.saveLink)
            val source: ActionBarInfo = ActionBarInfoSource(bundle)
            actionBarView!!.setInfo(source)
            commentUrl.element = source.extras?.getString("comment_url")!!
            // Id and Type go into the model's list params, or into fresh params when it has none.
            var params: RequestParams? = this.video?.listParams ?: RequestParams()
            params!!.add("Id", this.video!!.outerId)
            params.add("Type", this.video!!.type)
            val request: ApiRequest = com.bumptech.glide.e_2.L(
                com.bumptech.glide.e_2.t("api/files"),
                "getActionBarInfo",
                params
            )
            // The callback gets the shared holder rather than the string, so it reads whichever
            // value was stored above.
            request.successCallback = ResponseCallback(this, 13, commentUrl)
            // Request errors are ignored, and the bar keeps the info built from the model.
            request.errorCallback = JsonResponseLambda.IGNORE_RESPONSE
            request.execute()
        }
        return v
    }

    /**
     * Releases the player only if onDestroyView has not already done so.
     */
    override fun onDestroy() {
        super.onDestroy()
        val player = this.player
        if (player != null) {
            this.ready = false
            player.listenerRef = WeakReference(null)
            // Same task code 26 that switchResolution posts, here with no callback.
            AppUtils.runOnUiThread(PlayerTask(player, 26, null))
        }
        this.player = null
    }

    /**
     * Drops every view reference so the destroyed layout is not kept, then releases the player the
     * same way onDestroy does.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val preview = this.previewImage
        if (preview != null) {
            Picasso.get().cancelRequest(preview)
        }
        // Cancels a pending hide so it cannot run against the views nulled below.
        uiHandler.removeCallbacks(this.hideControlsTask)
        this.actionBarView = null
        this.controlsLayout = null
        this.currentTimeText = null
        this.durationText = null
        this.previewImage = null
        this.loadingBar = null
        this.playPauseButton = null
        this.seekBar = null
        this.resolutionText = null
        this.videoSurface = null
        this.rightGestureDetector = null
        this.leftGestureDetector = null
        this.rewindButton = null
        this.forwardButton = null
        this.moreButton = null
        this.closeButton = null
        val player = this.player
        if (player != null) {
            this.ready = false
            player.listenerRef = WeakReference(null)
            AppUtils.runOnUiThread(PlayerTask(player, 26, null))
        }
        this.player = null
    }

    override fun onPause() {
        super.onPause()
        this.resumed = false
        val host = this.host.get()
        if (host != null) {
            // While the host still shows this position, only resumed is cleared; the rest runs
            // only for a page that is not current.
            if (host.currentPosition == this.position) {
                return
            }

            // Tells the next page whether to show its preview. State 1 gives false, state 0 gives
            // wasPreviewVisible, and -1 or any other state gives true.
            host.showPreview = this.playbackState != 1 && (this.playbackState != 0 || this.wasPreviewVisible)
            this.previewVisible = false
            // A page left in state 1 also gets MediaPlayerAction 0 before the rewind below.
            if (this.playbackState == 1) {
                val player = this.player
                if (player != null) {
                    AppUtils.runOnUiThread(MediaPlayerAction(player, 0))
                }
            }

            val player = this.player
            if (player != null) {
                val mediaPlayer: MediaPlayer? = player.player
                if (mediaPlayer != null) {
                    // rewind now if prepared, otherwise start from the beginning once it is
                    if (player.stopped) {
                        mediaPlayer.seekTo(0)
                    } else {
                        player.height = 0
                    }
                }
            }
            // Back to the initial state, so a later pausePlayback starts no hide timer for this
            // page.
            this.setPlaybackState(-1)
            val preview = this.previewImage
            if (preview != null) {
                Picasso.get().cancelRequest(preview)
            }

            uiHandler.removeCallbacks(this.hideControlsTask)
        }
    }

    /**
     * Registers this page with the host and plays or pauses according to host.autoLoad. It then
     * either applies a resolution changed meanwhile or moves a prepared player into state 1.
     */
    override fun onResume() {
        super.onResume()
        this.resumed = true
        val host = this.host.get()
        if (host != null) {
            // True when the host's last resumed page is this same position.
            val firstVisit = host.resumedPosition == this.position
            host.resumedPosition = this.position
            host.parentRef = WeakReference<VideoPlayerFragment?>(this)
            val isActivePage = host.autoLoad
            // The value left by the previous page's onPause.
            val wasPreviewVisible = host.showPreview
            this.previewVisible = true
            this.wasPreviewVisible = wasPreviewVisible
            // The preview is forced visible only when the last resumed page was a different one
            // that asked for it.
            if (wasPreviewVisible && !firstVisit) {
                this.previewImage?.visibility = View.VISIBLE
            }

            if (isActivePage) {
                this.playIfReady(true)
            } else {
                this.pausePlayback()
            }

            // Another page may have saved a new preference; a different clamped index triggers a
            // switch instead of the resume branch.
            val newIndex =
                this.clampResolutionIndex(SpacesChatsApp.instance!!.prefs.getInt("current_resolution", 0))
            if (this.resolutionIndex != newIndex) {
                this.switchResolution(newIndex)
            } else if (this.ready && !wasPreviewVisible) {
                this.setPlaybackState(1)
                val player = this.player
                if (player != null) {
                    AppUtils.runOnUiThread(MediaPlayerAction(player, 3))
                }
                val controls = this.controlsLayout
                if (controls != null) {
                    // The controls are hidden on the autoLoad page and shown otherwise.
                    if (isActivePage) {
                        controls.visibility = View.GONE
                    } else {
                        controls.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * onResume passes an index that is already clamped; this method does not check it.
     */
    fun switchResolution(index: Int) {
        val model = this.video ?: return
        this.resolutionIndex = index
        val resolution: ResolutionModel = model.resolutions[index]
        this.resolutionText?.text = resolution.p
        // The current position is captured before release so the new stream can be started there.
        val seekTo = this.currentPosition.toInt()
        this.ready = false
        val player = this.player
        if (player != null) {
            val callback = ResolutionSwitchCallback(this, resolution, seekTo)
            // The same release task as in onDestroy, but with a callback that receives the new
            // resolution and the seek position.
            AppUtils.runOnUiThread(PlayerTask(player, 26, callback))
        }
    }

    // The name the prepared-player task sizes the surface by.
    fun updateSurfaceLayout(videoWidth: Int, videoHeight: Int, configuration: Configuration?) =
        adjustSurfaceSize(videoWidth, videoHeight, configuration)

    /**
     * Fits the surface to the screen while keeping the video's aspect ratio, then gives the
     * preview the same box.
     */
    fun adjustSurfaceSize(videoWidth: Int, videoHeight: Int, configuration: Configuration?) {
        if (activity == null) {
            return
        }
        var width = requireActivity().window.decorView.width
        var height = requireActivity().window.decorView.height
        var screenRatio = width.toFloat() / height
        val videoRatio = videoWidth.toFloat() / videoHeight
        // the decor view may still have the size of the previous orientation
        if (configuration != null &&
            (configuration.orientation == 2 && screenRatio < 1.0f ||
                configuration.orientation == 1 && screenRatio > 1.0f)
        ) {
            // The decor view still has the old orientation's size, so only the ratio flips and
            // nothing is swapped. After a turn to landscape with a 1080x1920 decor, the ratio
            // becomes 1.78 and height already holds the new screen width of 1920.
            screenRatio = 1.0f / screenRatio
        } else {
            // In the usual case the two are swapped, so from here on height holds the screen width
            // and width the screen height; a 1080x1920 portrait decor gives height 1080 and width
            // 1920.
            val swap = height
            height = width
            width = swap
        }
        val surface = this.videoSurface
        if (surface != null) {
            val params = surface.layoutParams as FrameLayout.LayoutParams
            // A video wider than the screen fills the width: a 1920x1080 video (1.78) in portrait
            // gives 1080x607. Otherwise it fills the height, so in the stale landscape case above
            // a 16:9 video gets 1920x1080.
            if (videoRatio > screenRatio) {
                params.width = height
                params.height = (height / videoRatio).toInt()
            } else {
                params.width = (videoRatio * width).toInt()
                params.height = width
            }
            surface.layoutParams = params
            // Only the first call shows the surface, and it hides the preview unless the host
            // asked for the preview to stay.
            if (surface.visibility != View.VISIBLE) {
                surface.visibility = View.VISIBLE
                if (!this.wasPreviewVisible) {
                    this.previewImage?.visibility = View.GONE
                }
            }
            // The preview takes the surface's params, so both occupy the same box.
            this.previewImage?.layoutParams = surface.layoutParams
        }
    }

    /**
     * Width matches the parent; height is the theme's action bar size in pixels when the attribute
     * resolves, otherwise wrap content.
     */
    fun createActionBarParams(bottomMargin: Int): RelativeLayout.LayoutParams {
        val value = TypedValue()
        val params = if (requireActivity().theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
            )
        } else {
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        }
        params.addRule(RelativeLayout.BELOW, 2131362877)
        // The margin comes from the caller and is applied after the rule.
        params.bottomMargin = bottomMargin
        return params
    }

    /**
     * Keeps an index inside the video's resolution list; with 3 entries, 5 becomes 2 and -1
     * becomes 0.
     */
    fun clampResolutionIndex(index: Int): Int {
        var result = index
        val size = this.video?.resolutions?.size ?: Int.MAX_VALUE
        if (result >= size) {
            result = this.video!!.resolutions.size - 1
        }
        return if (result < 0) 0 else result
    }

    /**
     * Starts only from stopped, and only when the controls are visible or withSound is set; repeat
     * calls do nothing until pausePlayback.
     */
    fun playIfReady(withSound: Boolean) {
        if (this.stopped && (this.controlsVisible || withSound)) {
            AppUtils.postToMainThread(MediaPlayerActionLoad(withSound, this, 6))
            this.paused = true
            AppUtils.postToMainThread(ContactTask2(true, this, null))
            this.stopped = false
        }
    }

    /**
     * Restarts the 5-second hide timer, so each call pushes the hide back; nothing is scheduled
     * while the controls are hidden.
     */
    fun scheduleHide() {
        if (!this.controlsVisible) {
            return
        }
        uiHandler.removeCallbacks(this.hideControlsTask)
        uiHandler.postDelayed(this.hideControlsTask, 5000L)
    }

    /**
     * Refreshes the time labels and button states, and the seek bar only when updateSeek is set.
     */
    fun updateTimeDisplay(updateSeek: Boolean) {
        val currentStr = TimeUtils.formatDuration(this.currentPosition)
        val durationStr = TimeUtils.formatDuration(this.duration)
        this.currentTimeText?.text = currentStr
        this.durationText?.text = durationStr
        // Rewind is off at position 0 and forward is off at the end; both are off in state 0.
        this.rewindButton?.isEnabled = this.currentPosition != 0L && this.playbackState != 0
        this.forwardButton?.isEnabled = this.currentPosition != this.duration && this.playbackState != 0
        if (updateSeek) {
            if (this.seekBar != null) {
                // The seek bar holds the times divided by 1000 and truncated, so 125000 and 61500
                // give a max of 125 and a progress of 61.
                this.seekBar!!.max = (this.duration / 1000L).toInt()
                this.seekBar!!.progress = (this.currentPosition / 1000L).toInt()
            }
            if (this.seekBar != null) {
                this.seekBar!!.contentDescription = AppUtils.getFormattedString(
                    R.string.ui_video_time_current_total,
                    currentStr,
                    durationStr
                )
            }
        }
    }

    /**
     * Has a JVM name of its own because the playbackState property already generates
     * setPlaybackState.
     */
    @JvmName("changePlaybackState")
    fun setPlaybackState(state: Int) {
        // Posting only on a change means repeated calls with the same state update the UI once.
        if (this.playbackState == state) {
            return
        }
        this.playbackState = state
        AppUtils.postToMainThread(PlayerUiUpdater(this, 0))
    }

    companion object {

        /**
         * Shared by all instances and bound to the looper of the app's background thread, so its
         * posts run on that thread.
         */
        val uiHandler = Handler(SpacesChatsApp.backgroundThread.looper)
    }

}
