package app.util

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.services.AudioServiceLT30
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixEditFragment
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixFragment
import androidx.navigation.fragment.findNavController
import java.lang.ref.WeakReference

/**
 * A task run on the main thread; kind picks what it does with target.
 * 2: stops AudioServiceLT30 (target), the MediaPlayer twin of AudioStopTask: the notification
 * goes, the current track returns to state -1, the service stops and the playlist unbinds from it.
 * 4: a chat message is sent: the composer (target) empties for the next one.
 * 6: the profile edit (target, WelsarixEditFragment) is saved: the form closes, back to the profile.
 * 7: a profile's sections failed to load (target, WelsarixFragment): a pull-to-refresh ends, as
 * after loaded sections; the page keeps what it shows (getUser's error shows its own text).
 */
class EventMessage(@JvmField val kind: Int, @JvmField val target: Any?) : Runnable {

    override fun run() {
        when (kind) {
            2 -> {
                val service = target as AudioServiceLT30
                service.stopForeground(true)
                service.currentTrack?.setState(-1)
                service.currentTrack = null
                val player = service.mediaPlayer
                try {
                    if (player != null && player.isPlaying) player.stop()
                } catch (ignored: IllegalStateException) {
                }
                service.stopSelf()
                // unbindService throws for a connection that is not bound.
                if (PlaylistModel.mAudioBound) {
                    SpacesChatsApp.instance!!.unbindService(PlaylistModel.mConnection)
                }
                PlaylistModel.serviceRef = WeakReference(null)
                PlaylistModel.mAudioBound = false
            }
            4 -> (target as app.chat.ui.ChatComposerBase).clearInput()
            6 -> (target as WelsarixEditFragment).let { if (it.isAdded) it.findNavController().popBackStack() }
            7 -> (target as WelsarixFragment).refreshLayoutRef.get()?.setRefreshing(false)
            else -> throw IllegalArgumentException("EventMessage kind $kind")
        }
    }
}
