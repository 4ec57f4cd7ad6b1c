/*
 * Forwards media-session transport commands to playback. Pause, play and both skip commands go to
 * the PlaylistPlayer singleton. Seeking goes straight to the service's player, and custom actions
 * go to AudioService.handleNotificationAction.
 */
package app.chat.handlers2

import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import com.alladex.app.cyrinex.services.AudioService
import app.media.PlaylistPlayer

class MediaSessionCallback(val service: AudioService) : MediaSessionCompat.Callback() {

    override fun onPause() {
        PlaylistPlayer.getInstance().pause()
    }

    /**
     * This and onSkipToPrevious() both select the service's current track again. A null current track is passed
     * through unchanged.
     */
    override fun onSkipToNext() {
        PlaylistPlayer.getInstance().selectTrack(service.currentTrack)
    }

    override fun onSkipToPrevious() {
        PlaylistPlayer.getInstance().selectTrack(service.currentTrack)
    }

    override fun onPlay() {
        PlaylistPlayer.getInstance().play()
    }

    override fun onSeekTo(pos: Long) {
        // Does nothing when the service has no player.
        service.player?.seekTo(pos)
    }

    override fun onCustomAction(action: String, extras: Bundle?) {
        // Extras are ignored, so only the action string reaches the handler.
        AudioService.handleNotificationAction(service, action)
    }

}
