/*
 * Defines the abstract base for audio track models. It loads the cover picture once and hands it
 * to every listener that asked while the load was running. It also passes player events
 * (buffering, time and state changes) on to the track view of the app's viewer callback and to the
 * shared player. The buffering handler reads currentCallback, while the time, state and show
 * handlers read pendingCallback. A track's state follows the STATE_* constants and starts at
 * STATE_STOP.
 */
package com.alladex.app.cyrinex.models.files

import android.graphics.Bitmap
import android.os.Parcelable
import android.text.TextUtils
import playback.AnalyticsManager
import app.attach.BitmapLoadCallback
import app.chat.format.TrackPlayerView
import app.listener.BitmapListener
import creator.ModelCreator
import app.attach.AppUtils
import app.glue.MediaViewerActivity as MediaViewer
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.PJModel
import hpack.ImageLoadCallback
import org.json.JSONObject

abstract class MusicTrackModel : BaseModel {
    /**
     * Callers waiting for the cover while it loads; listeners are only added inside
     * getAlbumPictureBitmap, under its lock, while the picture is still null.
     */
    @JvmField
    val mListeners = ArrayList<BitmapListener>()
    @JvmField
    var mAlbumPicture: Bitmap? = null
    /**
     * Starts at -1, which equals STATE_STOP.
     */
    var mState: Int = -1
    /**
     * Kept in a field, so this model holds a reference to the load callback it started.
     */
    private var mTarget :ImageLoadCallback? = null
    /**
     * Set on the first request, so later requests made before the picture arrives only queue their
     * listener instead of starting a second load.
     */
    private var mLoading: Boolean = false

    abstract val artist: String?

    abstract val duration: Long

    abstract val url: String?

    abstract var downloadURL: String?

    abstract val title: String?

    abstract val coverUrl: String?

    constructor() : super() {
    }

    /**
     * Synchronized on the instance, so the null check, the listener queueing and the mLoading flag
     * change together.
     */
    @Synchronized
    fun getAlbumPictureBitmap(listener: BitmapListener) {
        val picture = mAlbumPicture
        if(picture == null) {
            mListeners.add(listener)
            if(!mLoading) {
                mLoading = true
                mTarget = BitmapLoadCallback(3, this)
                // With no cover URL, the callback gets a null bitmap straight away instead of
                // starting a network load.
                if (TextUtils.isEmpty(coverUrl)) {
                    mTarget!!.onBitmapLoaded(0, null)
                } else {
                    AppUtils.loadBitmapWithListener(coverUrl!!, mTarget)
                }
            }
        }
        else listener.invoke(picture)
    }

    fun getCover(): Bitmap? {
        return mAlbumPicture
    }

    fun coverLoaded(): Boolean{
        return mAlbumPicture != null
    }

    constructor(attributes: JSONObject?) : super(attributes) {
    }

    /**
     * The buffered length is duration * percent / 100; for example, duration 200000 and percent 50
     * give setBuffered(100000). A duration of 0 skips the view update. The playlist check below
     * can start playback once buffering reaches 100%.
     */
    open fun onBufferingUpdate(percent: Int){
        val currentCallback: MediaViewer? = SpacesChatsApp.instance!!.currentCallback
        if (currentCallback != null) {
            val trackView: TrackPlayerView? = currentCallback.playerRef.get() as TrackPlayerView?
            if (trackView != null && duration != 0L)
                trackView.setBuffered((duration.toInt() * percent) / 100)
            val player = AnalyticsManager.getPlayer()
            if (player.trackIndex != -1 && player.playlist != null && !player.stopped) {
                val pos = player.currentPosition()
                // Playback starts only when the player reports a positive first value and a
                // non-negative second value for its position.
                if (pos.first > 0 && pos.second >= 0) {
                    val playlist: PlaylistModel = player.playlist!!
                    val curTrack = playlist.getTrack(player.trackIndex)
                    // fully buffered track that is still pending gets started
                    if (percent == 100 && curTrack != null && curTrack.getState() == STATE_PENDING)
                        player.startPlayback()
                }
            }
        }
    }

    /**
     * The view gets the total and current time only when the playlist reports this track as
     * playing; a missing playlist counts as not playing.
     */
    open fun onTimeChangedListener(cur: Int, total: Int) {

        val callback: MediaViewer? = SpacesChatsApp.instance!!.pendingCallback

        if (callback != null) {
            val trackView: TrackPlayerView? = callback.playerRef.get() as TrackPlayerView?
            if (trackView != null) {
                if (AnalyticsManager.getPlayer().playlist?.isPlaying(this) ?: false) {
                    trackView.setDuration(total)
                    trackView.setPosition(cur)
                }
            }

            val player = AnalyticsManager.getPlayer()
            if (player.trackIndex != -1 && player.playlist != null && !player.stopped) {
                // position is read but not used
                val pos = player.currentPosition()
                val first = pos.first
                val second = pos.second
            }
        }
    }

    fun onStateChanged(state: Int){
        setState(state)
    }

    /** The playback state under the property name its callers read and set. */
    var state: Int
        /**
         * The JvmNames stop this property's accessors from clashing with the explicit getState and
         * setState methods on the JVM.
         */
        @JvmName("stateValue") get() = getState()
        @JvmName("assignState") set(value) {
            setState(value)
        }

    open fun getState(): Int{
        return mState
    }

    /**
     * Setting the same state again does nothing. Otherwise the new state is stored and pushed to
     * the view, and only PENDING, or PLAY not coming from PENDING, reaches updatePlaybackState.
     * For example, PENDING to PLAY starts playback and returns, PAUSE to PLAY updates the viewer,
     * and any change to STOP or PAUSE returns after the view update. Without a pending callback,
     * only mState changes.
     */
    open fun setState(state: Int) {
        val oldState = mState
        if(state == oldState)
            return
        mState = state

        val callback : MediaViewer? = SpacesChatsApp.instance!!.pendingCallback
        if (callback != null) {
            val trackView: TrackPlayerView? = callback.playerRef.get() as TrackPlayerView?
            if (trackView != null) {
                trackView.setState(mState)
            }
            // only pending and playing states are passed on to the viewer
            when(mState){
                STATE_PENDING->{
                    val player = AnalyticsManager.getPlayer()
                    if (player.trackIndex != -1 && player.playlist != null && !player.stopped) {
                        // position is read but not used
                        val pos = player.currentPosition()
                        val first = pos.first
                        val second = pos.second
                    }
                }
                STATE_PLAY->{
                    if(oldState == STATE_PENDING) {
                        AnalyticsManager.getPlayer().startPlayback()
                        return
                    }
                }
                else -> return
            }
            callback.updatePlaybackState(this)
        }
    }

    /**
     * Binds this track to the pending viewer's track view, then refreshes the viewer's playback
     * state.
     */
    fun show(){
        val callback : MediaViewer? = SpacesChatsApp.instance!!.pendingCallback
        if (callback != null) {
            val trackView: TrackPlayerView? = callback.playerRef.get() as TrackPlayerView?
            if (trackView != null) {
                trackView.setTrack(this)
            }
            callback.updatePlaybackState(this)
        }
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
        const val STATE_STOP = -1
        const val STATE_PENDING = 0
        const val STATE_PLAY = 1
        const val STATE_PAUSE = 2
    }

}
