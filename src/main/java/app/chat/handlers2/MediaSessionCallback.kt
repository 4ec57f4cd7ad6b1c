package app.chat.handlers2

import android.support.v4.media.session.j
import com.alladex.app.cyrinex.services.AudioService
import app.media.PlaylistPlayer

class MediaSessionCallback(val service: AudioService) : j() {

    override fun g() {
        PlaylistPlayer.getInstance().pause()
    }

    /**
     * This and d() both select the service's current track again. A null current track is passed
     * through unchanged.
     */
    override fun e() {
        PlaylistPlayer.getInstance().selectTrack(service.currentTrack)
    }

    override fun d() {
        PlaylistPlayer.getInstance().selectTrack(service.currentTrack)
    }

    override fun h() {
        PlaylistPlayer.getInstance().play()
    }

    /**
     * Nothing happens while the service has no player.
     */
    override fun f(pos: Long) {
        service.player?.S0(5, pos)
    }

    override fun b(action: String) {
        AudioService.handleNotificationAction(service, action)
    }

}
