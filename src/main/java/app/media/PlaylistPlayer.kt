/*
 * Keeps the app's single audio playlist and the index of its selected track, and turns play,
 * pause, skip and close requests into calls on that playlist. Before leaving a track, it queues a
 * JavaScript pause notice into pendingScripts naming the outgoing playlist id and index, so the
 * notice must be queued before trackIndex changes. A track that is not in the current playlist
 * replaces it with a new one-track playlist. Thin aliases route the notification, media session
 * and screens to the same few methods. refreshPlayButton toggles repeat on the audio service for
 * the running SDK and mirrors the result on the player bar.
 */
package app.media

import android.os.Build
import app.chat.format.TrackPlayerView
import app.mail.dialog.MultiActionTask
import app.playback.PlayerView as PlayerCallback
import pairs.KeyValuePair
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.models.files.MusicTrackModel
import com.alladex.app.cyrinex.services.AudioService
import com.alladex.app.cyrinex.services.AudioServiceLT30
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedList

class PlaylistPlayer {
    /**
     * Views are held weakly so they are not kept alive here, and PlaylistAdvanceTask removes
     * entries whose view is gone.
     */
    val callbacks: LinkedList<WeakReference<PlayerCallback>> = LinkedList()
    /**
     * Set when playNext reaches the end and asks for more tracks, so repeated calls while it is
     * set do not start a second load.
     */
    var loading = false
    @set:JvmName("assignPlaylist")
    var playlist: PlaylistModel? = null
    /**
     * Cleared by updatePlaylist. While it is true, no pause script is queued and positions are not
     * read.
     */
    var stopped = false
    /**
     * -1 means no track is selected; any other value is an index into playlist.
     */
    var trackIndex = -1

    /**
     * With isDownload true, no pause script is queued before the switch and no position is read
     * after it.
     */
    fun playTrack(track: MusicTrackModel?, isDownload: Boolean) {
        if (!isDownload) {
            queuePauseScript()
        }

        // if no playlist, create a new one with the track
        if (playlist == null) {
            // Making a new playlist needs a track, so a null track throws NullPointerException
            // here.
            track!!
            val newPlaylist = PlaylistModel.createPlaylist("")
                .apply { addTrack(0, track) }
            updatePlaylist(newPlaylist)
            trackIndex = 0
            playlist!!.playTrack(0)
        }
        // else find the index of the track in the playlist, or create new playlist if not present
        else {
            // A negative result means the track is not in the list: index 3 selects the fourth
            // track in place, while -1 swaps in a fresh one-track playlist.
            val index = playlist!!.trackPosition(track)
            if (index > -1) {
                trackIndex = index
                playlist!!.playTrack(index, isDownload)
            } else {
                track!!
                val newPlaylist = PlaylistModel.createPlaylist("")
                    .apply { addTrack(0, track) }
                updatePlaylist(newPlaylist)
                trackIndex = 0
                playlist!!.playTrack(0, isDownload)
            }
        }

        if (!isDownload) {
            readPositionIfReady()
        }

    }

    /**
     * The pause script for the current track is queued first. Then nothing else happens if the
     * playlist is null, its outerId differs, or position is at or past the count.
     */
    fun playTrackAt(outerId: Int, position: Int) {
        queuePauseScript()

        if (playlist == null) {
            return
        }

        if (playlist != null) {
            if (outerId != playlist!!.outerId) {
                return
            }
        } else {
            updatePlaylist(null)
        }

        if (playlist!!.getCount() <= position) {
            return
        }

        trackIndex = position
        playlist!!.playTrack(position)
        readPositionIfReady()
    }

    fun playNext() {
        if (playlist == null) {
            return
        }

        // With 5 tracks, index 3 moves to 4. At index 4 the playlist is asked to load more through
        // MultiActionTask code 1.
        if (trackIndex < playlist!!.getCount() - 1) {
            playTrackAt(playlist!!.outerId, trackIndex + 1)
        } else if (!loading) {
            loading = true
            playlist!!.load(MultiActionTask(1, this))
        }

    }

    fun playPrevious() {
        if (playlist != null && trackIndex >= 1) {
            playTrackAt(playlist!!.outerId, trackIndex - 1)
        }

    }

    /**
     * Clears stopped for the new playlist but leaves trackIndex as it is, so callers set the index
     * themselves.
     */
    fun updatePlaylist(newPlaylist: PlaylistModel?) {
        playlist = newPlaylist
        stopped = false

        // an attached activity requires a playlist
        if (SpacesChatsApp.instance!!.pendingCallback != null) {
            // Passing null while the app has a pending callback throws NullPointerException.
            playlist!!
        }

    }

    /**
     * Stops the audio service for the running SDK, using AudioServiceLT30 below 30. It queues the
     * pause script while the old track is still known, then clears the playlist and index.
     */
    fun release() {
        if (Build.VERSION.SDK_INT < 30) {
            AudioServiceLT30.instance?.stopPlayback()
        } else {
            AudioService.instance?.stopPlayback()
        }

        if (playlist != null && trackIndex > -1) {
            queuePauseScript()
        }

        playlist = null
        trackIndex = -1
    }

    fun queuePauseScript() {
        // Needs a selected track on a live playlist, and the script is queued only for a positive
        // playlist id and a non-negative index.
        if (trackIndex != -1 && playlist != null && !stopped) {
            val position = currentPosition()
            val outerId: Int = position.first
            val index: Int = position.second

            if (outerId > 0 && index >= 0) {
                pendingScripts.add(
                    "window.SpacesChatsApp && " +
                            "SpacesChatsApp.onMusicPause && SpacesChatsApp.onMusicPause($outerId, $index);void(0);"
                )
            }

        }

    }

    fun readPositionIfActive() {
        if (trackIndex != -1 && playlist != null && !stopped) {
            val position = currentPosition()
            val outerId: Int = position.first
            val index: Int = position.second
        }

    }

    /**
     * Unlike readPositionIfActive, this does not require a selected track.
     */
    fun readPositionIfReady() {
        if (playlist != null && !stopped) {
            val position = currentPosition()
            val outerId: Int = position.first
            val index: Int = position.second
        }

    }

    /**
     * States -1 and 2 start the track. States 0 and 1 pause it and queue a pause script. A null
     * track or any other state does nothing.
     */
    fun onTrackStateChanged(track: MusicTrackModel?) {
        if (track != null) {
            when (track.getState()) {
                -1, 2 -> playTrack(track, false)
                0, 1 -> {
                    if (playlist != null) {
                        playlist!!.pause(track)
                    }

                    if (playlist != null && trackIndex > -1) {
                        queuePauseScript()
                    }
                }
            }
        }
    }

    /**
     * Pairs the playlist id with the selected index; it needs a non-null playlist, which every
     * caller checks first.
     */
    fun currentPosition(): KeyValuePair<Int, Int> {
        return KeyValuePair(playlist!!.outerId, trackIndex)
    }

    /** The names the notification, media session and screens call these under. */
    fun next() = playNext()

    fun previous() = playPrevious()

    fun togglePlayPause(track: MusicTrackModel?) = onTrackStateChanged(track)

    fun close() = release()

    fun setPlaylist(newPlaylist: PlaylistModel?) = updatePlaylist(newPlaylist)

    fun loadPlaylist(newPlaylist: PlaylistModel?) = updatePlaylist(newPlaylist)

    // The attachment player hands a playlist over, then starts one of its tracks.
    fun requestPlaylist(newPlaylist: PlaylistModel?) = updatePlaylist(newPlaylist)

    fun setPlayingTrackAndPlay(track: MusicTrackModel?) = playTrack(track, false)

    fun play(track: MusicTrackModel?, isDownload: Boolean) = playTrack(track, isDownload)

    /** The bar's repeat button (R.id.stop): toggles repeat and its icon. */
    fun stop() = refreshPlayButton()

    /** The current track, or null when none is selected. */
    fun currentTrack(): MusicTrackModel? = if (trackIndex > -1) playlist?.getTrack(trackIndex) else null

    /** Media-session play and pause act on the current track. */
    fun play() {
        val track = currentTrack() ?: return
        // Starts the track only when it is not in state 0 or 1, the states onTrackStateChanged
        // pauses.
        if (track.getState() != 0 && track.getState() != 1) playTrack(track, false)
    }

    fun pause() {
        val track = currentTrack() ?: return
        // Acts only in states 0 and 1, so onTrackStateChanged takes its pause branch.
        if (track.getState() == 0 || track.getState() == 1) onTrackStateChanged(track)
    }

    /** Plays track again from the session's skip buttons; a null track does nothing. */
    fun selectTrack(track: MusicTrackModel?) {
        if (track != null) playTrack(track, false)
    }

    /** A track that reached playing: its position is read while the playlist is active. */
    fun startPlayback() = readPositionIfActive()

    companion object {
        @JvmField
        var instance: PlaylistPlayer? = null

        /** The one player of the app, made on first use. */
        @JvmStatic
        fun getInstance(): PlaylistPlayer = instance ?: PlaylistPlayer().also { instance = it }
        // Holds onMusicPause(outerId, index) snippets, appended in call order by queuePauseScript.
        val pendingScripts = ArrayList<String>()

        // Toggles repeat first, then asks the same service whether it is repeating to choose the
        // stop button's image and description. With no service, the not-repeating pair is used.
        fun refreshPlayButton() {
            val svc =
                if (Build.VERSION.SDK_INT < 30) AudioServiceLT30.instance else AudioService.instance
            svc?.toggleRepeat()
            val activityCred = SpacesChatsApp.instance!!.pendingCallback
            // With no pending callback or no live player view, the button is left as it is even
            // though repeat was already toggled.
            if (activityCred != null) {
                val playerView =
                    (activityCred.trackPlayerRef.get() as TrackPlayerView?)
                if (playerView != null) {
                    val btn =
                        (if (Build.VERSION.SDK_INT < 30) AudioServiceLT30.instance else AudioService.instance)
                    val button = playerView.stopButton
                    if (btn != null && btn.isRepeating()) {
                        button.setImageResource(2131231079)
                        button.contentDescription =
                            SpacesChatsApp.getString2(2132017379)
                    } else {
                        button.setImageResource(2131231078)
                        button.contentDescription = SpacesChatsApp.getString2(2132017380)
                    }
                }
            }
        }
    }

}
