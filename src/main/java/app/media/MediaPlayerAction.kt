/*
 * Runs one step of video play or pause for the player held by a VideoSurfaceCallback, chosen by an
 * action code. Code 0 pauses the media player and posts code 1 to the main thread. Code 1 gives up
 * audio focus and sets the fragment to state 2. Any code other than 0, 1 and 2 starts playback and
 * posts code 2. Code 2 requests audio focus and sets state 1. So each pause or start is followed
 * by its focus and state step.
 */
package app.media

import android.content.Context
import app.attach.AppUtils as AudioFocusHelper
import app.chat.ui.VideoPlayerFragment
import com.alladex.app.cyrinex.SpacesChatsApp

class MediaPlayerAction(private val player: VideoSurfaceCallback, private val action: Int) :
    Runnable {
    override fun run() {
        when (action) {
            0 -> {
                player.player?.pause()
                SpacesChatsApp.postToMainThread(MediaPlayerAction(player, 1))
            }
            1 -> {
                val context: Context? = player.contextRef.get()
                if (context != null) {
                    AudioFocusHelper.abandonAudioFocus(context)
                }

                val listener = player.listenerRef.get()
                if (listener != null) {
                    (listener as VideoPlayerFragment).setPlaybackState(2)
                }
            }
            2 -> {
                val context = player.contextRef.get()
                if (context != null) {
                    AudioFocusHelper.requestAudioFocus(context)
                }

                val listener = player.listenerRef.get()
                if (listener != null) {
                    (listener as VideoPlayerFragment).setPlaybackState(1)
                }
            }
            else -> {
                player.player?.apply {
                    start()
                    // The display is attached only once the surface is ready, so starting before
                    // that plays without a holder.
                    if (player.isSurfaceReady) {
                        setDisplay(player.surfaceHolder)
                    }
                }

                SpacesChatsApp.postToMainThread(MediaPlayerAction(player, 2))
            }
        }
    }
}
