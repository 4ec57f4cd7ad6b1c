package playback

import com.alladex.app.cyrinex.models.files.MusicTrackModel

/**
 * The music service as the playlist sees it: AudioService (ExoPlayer, API 30 and up) and
 * AudioServiceLT30 (MediaPlayer, below 30) implement it, PlaylistBinder hands it to the playlist's
 * connection, and PlaylistModel and PlaylistPlayer drive it.
 *
 * The two services and their callers name some calls differently. Each such pair is declared here
 * with each name forwarding to the other; every service overrides one name of each pair, so a call
 * under either name reaches it.
 */
interface PlaybackService {

    /** True when audio is the current track object and the player is playing. */
    fun isCurrentlyPlaying(audio: MusicTrackModel): Boolean = isPlayingTrack(audio)

    fun isPlayingTrack(audio: MusicTrackModel): Boolean = isCurrentlyPlaying(audio)

    /** The playlist's name for isCurrentlyPlaying. */
    fun isPlaying(audio: MusicTrackModel): Boolean = isCurrentlyPlaying(audio)

    /** Rebuilds the media notification from the current state. */
    fun refreshNotification()

    /** Replaces the service's copy of the playlist. */
    fun setPlayList(mPlayList: ArrayList<MusicTrackModel>): Unit = setPlaylist(mPlayList)

    fun setPlaylist(mPlayList: ArrayList<MusicTrackModel>): Unit = setPlayList(mPlayList)

    /** The playlist's names for setPlayList; a null list clears the copy. */
    fun setTracks(tracks: ArrayList<MusicTrackModel>?): Unit = setPlayList(tracks ?: ArrayList())

    fun setQueue(tracks: ArrayList<MusicTrackModel>?): Unit = setTracks(tracks)

    fun toggleRepeat()

    fun isRepeating(): Boolean

    /** Stops the player, drops the notification and unbinds the playlist from the service. */
    fun stopPlayback(): Unit = stopNotification()

    fun stopNotification(): Unit = stopPlayback()

    /** Seeks the current track to the given second. */
    fun seekTo(audio: MusicTrackModel, seconds: Int)

    /**
     * Pauses audio if it is the current track; removeNotification drops the notification too,
     * otherwise it is refreshed.
     */
    fun onTrackEnded(audio: MusicTrackModel, trackEnded: Boolean): Unit = stopTrack(audio, trackEnded)

    fun stopTrack(audio: MusicTrackModel, removeNotification: Boolean): Unit = onTrackEnded(audio, removeNotification)

    /** The playlist's name for onTrackEnded. */
    fun pause(audio: MusicTrackModel, removeNotification: Boolean): Unit = onTrackEnded(audio, removeNotification)

    /** Plays track, or with selectOnly only makes it the current track. */
    fun playTrack(track: MusicTrackModel, selectOnly: Boolean)

    /** The playlist's name for playTrack. */
    fun play(track: MusicTrackModel, selectOnly: Boolean): Unit = playTrack(track, selectOnly)
}
