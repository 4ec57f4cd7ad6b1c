/*
 * Finishes video setup for a player owned by a VideoSurfaceCallback, in one of two modes picked by
 * constructor argument order. After preparation, it readies the fragment, decides whether to
 * start, sizes the surface and seeks to a saved position. When the surface holder changes, it
 * saves the current position and either attaches the holder or, while playing, restarts from
 * source. The callback's height field carries that saved position between the two modes.
 */
package app.media

import android.media.MediaPlayer
import android.util.Log
import android.view.SurfaceHolder
import app.chat.ui.VideoPlayerFragment
import app.glue.MediaViewerActivity
import com.alladex.app.cyrinex.SpacesChatsApp

class VideoPrepareTask private constructor(
    private val player: VideoSurfaceCallback,
    private val mediaPlayer: MediaPlayer,
    private val action: Int
) : Runnable {

    /**
     * Callback first selects mode 0, used after preparation.
     */
    constructor(player: VideoSurfaceCallback, mediaPlayer: MediaPlayer) : this(player, mediaPlayer, 0)

    /**
     * Media player first selects mode 1, used when the surface holder changes.
     */
    constructor(mediaPlayer: MediaPlayer, player: VideoSurfaceCallback) : this(player, mediaPlayer, 1)

    override fun run() {
        if (action == 0) {
            val listener = player.listenerRef.get()

            if (listener != null) {
                val width = mediaPlayer.videoWidth
                val height = mediaPlayer.videoHeight

                (listener as VideoPlayerFragment)
                    .apply {
                        controlsVisible = true
                        isReady = true

                        // Playback starts only if the preview is visible, the fragment is resumed,
                        // its host is the app's current activity, the preview was not visible
                        // before and the video is not hidden. For example, a resumed current host
                        // whose preview was already visible gets state -1.
                        if (!isPreviewVisible || !isResumed) {
                            setPlaybackState(-1)
                        } else {
                            val hostActivity = activity as MediaViewerActivity?
                            val isCurrent: Boolean =
                                if (hostActivity != null && SpacesChatsApp.instance!!.currentCallback != null) {
                                    hostActivity == SpacesChatsApp.instance!!.currentCallback
                                } else {
                                    false
                                }
                            val shouldPlay: Boolean = isCurrent && !wasPreviewVisible

                            if (!shouldPlay || video?.hidden == true) {
                                setPlaybackState(-1)
                            } else {
                                // Code 3 starts the media player, attaches the display when the
                                // surface is ready, then posts code 2 for audio focus and state 1.
                                player?.apply {
                                    SpacesChatsApp.runOnUiThread(
                                        MediaPlayerAction(
                                            this,
                                            3
                                        )
                                    )
                                }
                                setPlaybackState(1)
                            }
                        }

                        // Runs on every path, so the surface matches the video size even when
                        // playback does not start.
                        updateSurfaceLayout(width, height, null)
                    }
            }

            try {
                // height holds a position in milliseconds saved by mode 1, where 0 means nothing
                // to restore; it is reset after seeking so the seek is not repeated.
                val position: Int = player.height
                if (position > 0) {
                    mediaPlayer.seekTo(position)
                    player.height = 0
                }
            } catch (e: Exception) {

            } finally {
                // stopped is set even when seekTo throws, since the exception is swallowed.
                player.stopped = true
            }

        } else {
            var playing = false
            try {
                // isPlaying can throw when the player is in an invalid state, and that case counts
                // as not playing.
                playing = mediaPlayer.isPlaying
            } catch (e: Exception) {
            }

            // Saved here and read by mode 0 once the restarted player has prepared.
            player.height = mediaPlayer.currentPosition
            val holder: SurfaceHolder? = player.surfaceHolder
            // Without a holder, only the position is saved.
            if (holder != null) {
                if (!playing) {
                    try {
                        mediaPlayer.setDisplay(holder)
                    } catch (e: java.lang.IllegalArgumentException) {
                        Log.e("ERROR", "PROBLEM WITH HOLDER $e")
                    }
                } else {
                    // While playing, the player is released and restarted from source instead of
                    // taking the new holder; the position saved above is used for the seek after
                    // preparing.
                    mediaPlayer.release()
                    player.startPlayback(player.source)
                }
            }

        }
    }
}
