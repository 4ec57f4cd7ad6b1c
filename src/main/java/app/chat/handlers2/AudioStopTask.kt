/*
 * Stops audio playback in two steps. A task with mode 0 posts a copy with mode 1 through
 * resHelper.postToMainThread, and any other mode does the teardown. Teardown clears the
 * notification and the current track, releases the player, and stops the service. It then unbinds
 * from the service when PlaylistModel says it is bound, and resets PlaylistModel's shared service
 * reference and bound flag.
 */
package app.chat.handlers2

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.services.AudioService
import java.lang.ref.WeakReference

class AudioStopTask(val service: AudioService,
                    val mode: Int
) :
    Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                // The posted copy carries mode 1, so it runs the teardown branch instead of
                // posting again.
                SpacesChatsApp.resHelper.postToMainThread(AudioStopTask(this.service, 1))
            }
            else -> {
                service.notifier?.update(null)

                service.currentTrack?.setState(-1)
                service.currentTrack = null
                // An exception from isPlaying still leads to a release. A null player yields null, which
                // skips the release block.
                val released = try {
                    service.player?.isPlaying
                } catch (ignored: Exception) {
                    false
                }
                if (released != null) {
                    val player = service.player
                    if (player != null) {
                        // Releases the player and everything it holds
                        player.release()
                    }
                }
                service.stopSelf()
                if (PlaylistModel.mAudioBound) {
                    SpacesChatsApp.instance!!.unbindService(PlaylistModel.mConnection)
                }
                PlaylistModel.serviceRef = WeakReference(null)
                // The flag is cleared after the unbind, so a second teardown finds it false and
                // does not unbind again.
                PlaylistModel.mAudioBound = false
            }
        }
    }
}
