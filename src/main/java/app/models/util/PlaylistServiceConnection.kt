/*
 * Binds to a playlist service and hands it the pending playback. Callers set currentTrack,
 * playlistQueue and playWhenReady before binding. On connect, the service is stored weakly in
 * PlaylistModel.serviceRef, given the queue and told to play.
 */
package app.models.util

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import app.chat.handlers2.PlaylistBinder
import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.models.files.MusicTrackModel
import java.lang.ref.WeakReference

class PlaylistServiceConnection : ServiceConnection {

    var currentTrack: MusicTrackModel? = null
    var playlistQueue: ArrayList<MusicTrackModel>? = null
    // PlaylistModel hands the queue over under this name before the bind.
    var mTracks: ArrayList<MusicTrackModel>? by this::playlistQueue
    var playWhenReady = false

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        val binder = service as PlaylistBinder
        PlaylistModel.serviceRef =
                WeakReference(binder.service)
        // Without a current track, nothing is sent to the service, not even the queue.
        if (currentTrack != null) {
            PlaylistModel.serviceRef.get()?.setQueue(playlistQueue)
            PlaylistModel.serviceRef.get()?.play(currentTrack!!, playWhenReady)

        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        // An empty reference makes later get() calls return null instead of a stale service.
        PlaylistModel.serviceRef = WeakReference(null)
    }

}
