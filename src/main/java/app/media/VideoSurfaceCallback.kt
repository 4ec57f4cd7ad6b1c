/*
 * Ties a SurfaceHolder's life cycle to a MediaPlayer that startPlayback creates. On construction
 * it registers itself with the holder and queues empty message 0 on the main looper through a
 * WeakHandler. startPlayback opens the source, attaches listener objects that all receive this
 * instance, and prepares asynchronously. Surface creation and destruction toggle surfaceReady and
 * pass the current player to VideoPrepareTask or MainThreadTask on the UI thread. The host context
 * and the playback listener are held only weakly.
 */
package app.media

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.SurfaceHolder
import android.webkit.URLUtil
import app.chat.callbacks.DispatchTask2 as MainThreadTask
import app.chat.ui.VideoPlayerFragment
import app.handler.WeakHandler
import activities.FragmentHost
import com.alladex.app.cyrinex.SpacesChatsApp
import java.lang.ref.WeakReference

class VideoSurfaceCallback(context: FragmentHost?, surfaceHolder: SurfaceHolder?) : SurfaceHolder.Callback {
    @JvmField var surfaceReady: Boolean = false
    @JvmField var looping: Boolean = false
    /**
     * Held weakly, so once the host is collected, sources that are not URLs can no longer be
     * opened.
     */
    @JvmField val contextRef: WeakReference<Context?> = WeakReference(context)
    @JvmField var height: Int = 0
    /**
     * Starts empty; startPlayback reports state only when a listener has been set here.
     */
    @JvmField var listenerRef: WeakReference<PlaybackListener?> = WeakReference(null)
    @JvmField var player: MediaPlayer? = null
    @JvmField var source: String? = null
    @JvmField var surfaceHolder: SurfaceHolder? = surfaceHolder
    @JvmField var width: Int = 0
    @JvmField var stopped: Boolean = false
    // The last buffering percent taken, which BufferingListener compares updates against.
    @JvmField var bufferPercent: Int = 0
    val isSurfaceReady: Boolean get() = surfaceReady

    init {
        // A null holder makes construction throw here.
        this.surfaceHolder!!.addCallback(this)
        val wh = WeakHandler(Looper.getMainLooper(), this@VideoSurfaceCallback)
        wh.sendEmptyMessage(0)
    }

    fun startPlayback(url: String?) {
        var created: MediaPlayer? = null
        try {
            stopped = false
            // This local shadows the field, which is set only after prepareAsync returns.
            var player: MediaPlayer? = MediaPlayer()
            created = player
            player!!.setAudioAttributes(AudioAttributes.Builder().setContentType(
                    AudioAttributes.CONTENT_TYPE_MUSIC).build())
            // Strings URLUtil rejects are parsed as a Uri and opened through the stored context.
            if (URLUtil.isValidUrl(url)) {
                player.setDataSource(url)
            } else {
                val fromActivity = contextRef.get()
                fromActivity?.let {
                    player.setDataSource(it, Uri.parse(url))
                } ?: run {
                    // Without a context the new player is released and startPlayback returns
                    // without an error callback or state change.
                    player.release()
                    return
                }
            }
            player.setOnPreparedListener(PreparedListener(this@VideoSurfaceCallback))
            player.setOnBufferingUpdateListener(BufferingListener(this@VideoSurfaceCallback))
            player.setOnCompletionListener(CompletionListener(this@VideoSurfaceCallback))
            player.setOnErrorListener(ErrorListener(this@VideoSurfaceCallback))
            player.setOnInfoListener(InfoListener(this@VideoSurfaceCallback))
            player.setOnSeekCompleteListener(SeekCompleteListener(this@VideoSurfaceCallback))
            player.prepareAsync()
            this.player = player
            // Clearing created keeps the catch block from releasing a player that the field now
            // owns.
            created = null
            val videoListener = listenerRef.get()
            if (videoListener != null) {
                (videoListener as VideoPlayerFragment).setPlaybackState(0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            created?.let {
                // A failure before ownership is reported through ErrorListener as
                // MEDIA_ERROR_UNKNOWN and the player is then released; if the MediaPlayer
                // constructor throws, created is still null and nothing is reported.
                ErrorListener(this@VideoSurfaceCallback).onError(it, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
                it.release()
            }
        }
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
        surfaceReady = true
        this.surfaceHolder = surfaceHolder
        // A surface that arrives after startPlayback has set player sends that player to
        // VideoPrepareTask; with no player yet, nothing is queued.
        if(player is MediaPlayer) SpacesChatsApp.runOnUiThread(VideoPrepareTask(player!!,this))
    }

    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
        surfaceReady = false
        // The holder is dropped so that no destroyed surface is kept, and the player is handed to
        // MainThreadTask with code 12.
        this.surfaceHolder = null
        if (player is MediaPlayer) {
            SpacesChatsApp.runOnUiThread(MainThreadTask(12,player!!))
        }
    }
}
