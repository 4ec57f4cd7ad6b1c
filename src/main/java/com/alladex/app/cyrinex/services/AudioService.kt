/*
 * Runs audio playback as a bound service. An ExoPlayer plays the current track, a media session
 * publishes its state and metadata, and a media notifier shows the playback notification.
 * playTrack picks a track from playList, prepares the player and marks the track state 0. The
 * player's buffering, ready and ended callbacks then start playback, report buffer percent, and
 * either loop or advance. Each state change ends in updatePlaybackState, which rebuilds the
 * session state from currentTrack and refreshes the notification. onCreate must run first, because
 * later methods assert that player and notifier exist.
 */
package com.alladex.app.cyrinex.services

import B4.C_2
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.util.Util
import playback.AnalyticsManager
import app.chats.async.DispatchLambda
import app.attach.AppUtils
import builders.NotificationBuilders
import hpack.DispatchTask
import app.chat.handlers2.AudioStopTask
import helpers.ContentIntentClickListener
import app.chat.handlers2.MediaNotifier
import app.chat.handlers2.MediaSessionCallback
import app.chat.handlers2.PlaylistBinder
import app.media.PlaylistPlayer
import app.notification.NotificationChannels
import playback.PlaybackService
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.MusicModel
import com.alladex.app.cyrinex.models.files.MusicTrackModel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.RemoteException
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.MediaSessionCompat
import android.text.TextUtils
import android.util.Log

class AudioService : Service(), Player.Listener, PlaybackService {

    /**
     * Built in onCreate and released in onDestroy. Most callers go through ?., but
     * updatePlaybackState and the buffering branch assert it is non-null.
     */
    @JvmField
    var player: ExoPlayer? = null

    /**
     * Created active in onCreate. It receives the playback state and the track metadata, and is
     * released in onDestroy.
     */
    @JvmField
    var mediaSession: MediaSessionCompat? = null

    /**
     * The track whose state this service drives. Matches against it use identity (===). Null means
     * nothing is loaded, and updatePlaybackState then stops playback.
     */
    @JvmField
    var currentTrack: MusicTrackModel? = null
    /**
     * Set true when the player reaches ready. Once set, playTrack called again with the same track
     * object resumes instead of reloading.
     */
    @JvmField
    var resumeOnReady: Boolean = false
    /**
     * Flipped by toggleRepeat. When true, the ended state seeks to 0 and plays again instead of
     * advancing, and the session offers the PopRepeat action.
     */
    @JvmField
    var repeatEnabled: Boolean = false
    @JvmField
    var notifier: MediaNotifier? = null
    /**
     * The service's own copy of the list given to setPlayList. playTrack ignores tracks that fail
     * its contains check, which uses equals.
     */
    @JvmField
    val playList = ArrayList<MusicTrackModel>()

    @JvmField
    val binder = PlaylistBinder(this, 0)
    /**
     * Bound to the looper of the thread that constructs the service. bufferUpdater is posted here
     * and removed when the track changes or the service is destroyed.
     */
    @JvmField
    val handler = Handler()

    @JvmField
    val bufferUpdater = DispatchTask(7, this)

    @JvmField
    val stopAction = AudioStopTask(this, 0)

    /**
     * Last buffer percent sent to the track. It starts at -1, so the first computed value, always
     * 0 to 100, is reported.
     */
    @JvmField
    var bufferPercent: Int = -1

    /**
     * True only when audio is the same object as currentTrack and the player reports playing. Any
     * exception from the player yields false.
     */
    override fun isCurrentlyPlaying(audio: MusicTrackModel): Boolean {
        return try {
            val playbackState = player?.isPlaying ?: false
            currentTrack === audio && playbackState
        } catch (e: Exception) {
            false
        }
    }

    override fun refreshNotification() {
        notifier?.invalidate()
    }

    /**
     * Rebuilds the session's PlaybackStateCompat with a repeat action and a Remove action, then
     * invalidates the notification. With no current track it stops playback instead.
     */
    fun updatePlaybackState() {
        if (currentTrack != null) {
            val session = mediaSession
            if (session != null) {
                val actionBarItems = ArrayList<PlaybackStateCompat.CustomAction>()

                var position: Long = 0
                var playbackSpeed = 0f
                var updateTime: Long = 0
                val playbackState: Int
                // States -1, 0 and 2 all publish paused. For example, after onPlayerError sets -1,
                // the session shows paused at the player's position. Any other state publishes
                // position 0, speed 0 and update time 0.
                when (currentTrack!!.getState()) {
                    -1, 0, 2 -> {
                        // Stamping the position with elapsedRealtime lets controllers extrapolate
                        // progress at speed 1.
                        position = player!!.currentPosition
                        updateTime = SystemClock.elapsedRealtime()
                        playbackSpeed = 1f
                        // Paused
                        playbackState = 2
                    }
                    1 -> {
                        position = player!!.currentPosition
                        updateTime = SystemClock.elapsedRealtime()
                        playbackSpeed = 1f
                        // Playing
                        playbackState = 3
                    }
                    else -> {
                        // None
                        playbackState = 0
                    }
                }

                // The action and icon follow repeatEnabled: with repeat on the button sends
                // PopRepeat, otherwise PushRepeat. Both strings arrive at
                // handleNotificationAction.
                var customAction: String = if (repeatEnabled) "PopRepeat" else "PushRepeat"
                var customName: String = getString(2132017380)
                val customIcon: Int = if (repeatEnabled) 2131231079 else 2131231078
                if (TextUtils.isEmpty(customAction)) {
                    throw IllegalArgumentException("You must specify an action to build a CustomAction")
                }
                if (TextUtils.isEmpty(customName)) {
                    throw IllegalArgumentException("You must specify a name to build a CustomAction")
                }
                if (customIcon == 0) {
                    throw IllegalArgumentException("You must specify an icon resource id to build a CustomAction")
                }
                actionBarItems.add(
                    PlaybackStateCompat.CustomAction.Builder(
                        customAction,
                        customName,
                        customIcon
                    ).build()
                )

                // The same variables are reused for a second action, whose Remove string is
                // handled by handleNotificationAction.
                customAction = "Remove"
                customName = getString(2132017374)
                if (TextUtils.isEmpty(customAction)) {
                    throw IllegalArgumentException("You must specify an action to build a CustomAction")
                }
                if (TextUtils.isEmpty(customName)) {
                    throw IllegalArgumentException("You must specify a name to build a CustomAction")
                }
                actionBarItems.add(
                    PlaybackStateCompat.CustomAction.Builder(
                        customAction,
                        customName,
                        2131231077
                    ).build()
                )

                // Actions 816: seek, play/pause, skip to next and previous.
                val stateBuilder =
                    PlaybackStateCompat.Builder()
                        .setState(playbackState, position, playbackSpeed, updateTime)
                        .setActions(816L)
                        .apply { actionBarItems.forEach { addCustomAction(it) } }
                        .build()

                // The session stores the state, tells its controllers and the framework session.
                session.setPlaybackState(stateBuilder)
            }
            // The notification is refreshed even when mediaSession is null.
            notifier?.invalidate()
        } else {
            stopPlayback()
        }
    }

    /**
     * Copies the elements, so later changes to the caller's list don't affect playTrack's
     * membership checks.
     */
    override fun setPlayList(mPlayList: ArrayList<MusicTrackModel>) {
        playList.clear()
        playList.addAll(mPlayList)
    }

    /**
     * Republishes the session state right away, so the repeat button's action and icon switch.
     */
    override fun toggleRepeat() {
        repeatEnabled = !repeatEnabled
        updatePlaybackState()
    }


    override fun stopPlayback() {
        stopAction.run()
    }

    /**
     * Sets up the player, the session, the channel, then the notifier. The notifier needs the
     * session token and the player, so setPlayer comes last, after its settings.
     */
    override fun onCreate() {
        instance = this
        val builder = ExoPlayer.Builder(this)
        val player = builder.build()

        // Holds a wake lock and a Wi-Fi lock while playing, so streamed audio keeps loading with
        // the screen off.
        player.setWakeMode(C.WAKE_MODE_NETWORK)
        player.addListener(this)
        this.player = player

        val mMediaSession = MediaSessionCompat(this, "AudioService")
        mMediaSession.isActive = true

        // Transport callbacks arrive on a Handler for the calling thread's looper.
        mMediaSession.setCallback(MediaSessionCallback(this), Handler())
        mediaSession = mMediaSession

        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                this.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as NotificationManager

            // The legacy channel is deleted if present. The audio channel is created only when
            // missing, so repeated service starts don't rebuild it.
            if (NotificationBuilders.findLegacyChannel(notificationManager) != null) {
                NotificationChannels.deleteLegacyChannel(notificationManager)
            }

            if (NotificationChannels.findAudioChannel(notificationManager) == null) {
                NotificationChannels.prepareAudioChannel()
                val mChannel = NotificationChannels.createAudioChannel(getString(2132017373))
                NotificationChannels.configureSound(mChannel)
                NotificationChannels.configureBadge(mChannel)
                notificationManager.createNotificationChannel(mChannel)
            }
        }

        val descriptionAdapter = C_2(24)
        val contentIntentClickListener = ContentIntentClickListener(this)
        notifier = MediaNotifier(
            this,
            "com.alladex.app.cyrinex.notification.CHANNEL_ID_FOREGROUND_AUDIO_NEW",
            682390432,
            descriptionAdapter,
            contentIntentClickListener,
            2131231013,
            2131231010,
            2131231009,
            2131231014,
            2131231012,
            2131231007,
            2131231011,
            2131231008
        )

        // Each setting below is written, and the notifier invalidated, only when the current value
        // differs.
        val sessionToken = mediaSession!!.sessionToken
        if (!Util.areEqual(
                notifier!!.mediaSessionToken,
                sessionToken
            )
        ) {
            notifier!!.mediaSessionToken = sessionToken
            notifier!!.invalidate()
        }

        if (notifier!!.smallIconResId != 2131231075) {
            notifier!!.smallIconResId = 2131231075
            notifier!!.invalidate()
        }

        // These checks turn off the previous, next and stop buttons in both the compact and
        // expanded views.
        if (notifier!!.showPreviousCompact) {
            notifier!!.showPreviousCompact = false
            notifier!!.invalidate()
        }

        if (notifier!!.showNextCompact) {
            notifier!!.showNextCompact = false
            notifier!!.invalidate()
        }

        if (notifier!!.showNext) {
            notifier!!.showNext = false
            notifier!!.invalidate()
        }

        if (notifier!!.showStop) {
            notifier!!.showStop = false
            notifier!!.invalidate()
        }

        if (notifier!!.showPrevious) {
            notifier!!.showPrevious = false
            notifier!!.invalidate()
        }

        if (notifier!!.notificationDefaults != -1) {
            notifier!!.notificationDefaults = -1
            notifier!!.invalidate()
        }

        notifier!!.setPlayer(this.player!!)
    }

    /**
     * Called when all clients have unbound. It stops the player and forgets the track; returning
     * false means later binds get no onRebind call.
     */
    override fun onUnbind(intent: Intent): Boolean {
        val currentPlayer = player
        if (currentPlayer != null) {
            currentPlayer.stop()
        }

        currentTrack = null
        return false
    }

    override fun onPlayerError(error: PlaybackException) {
        // A player error resets the current track and refreshes the session state
        Log.e("MUSIC SERVICE", "Playback error", error)
        currentTrack?.onStateChanged(-1)
        updatePlaybackState()
    }

    /**
     * Cases follow ExoPlayer's states: 2 buffering, 3 ready, 4 ended. Idle (1) is ignored.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            2 -> {
                val currentPlayer = player!!
                val bufferedPosition = currentPlayer.bufferedPosition

                val playbackLength = currentPlayer.duration
                var progress = 0
                // -9223372036854775807 marks an unset time
                if (bufferedPosition != -9223372036854775807L && playbackLength != -9223372036854775807L) {
                    // Example: 30000 ms buffered of 120000 gives 30000*100/120000 = 25. A zero
                    // duration reports 100, and any overshoot is clamped to 100.
                    progress = if (playbackLength == 0L) 100 else Util.constrainValue((bufferedPosition * 100L / playbackLength).toInt(), 0, 100)
                }

                val track = currentTrack
                // The track is told only when the percent changes, so repeated buffering events
                // with the same value are dropped.
                if (track != null && bufferPercent != progress) {
                    track.onBufferingUpdate(progress)
                    bufferPercent = progress
                }
            }
            3 -> {
                // A track still in state 0 was just prepared by playTrack, so ready starts it and
                // moves it to 1.
                resumeOnReady = true

                val track = currentTrack
                if (track != null) {
                    if (track.getState() == 0) {
                        val currentPlayer = player
                        currentPlayer?.play()
                        currentTrack?.onStateChanged(1)
                    }

                    // Posted on every ready transition while a track is set, to run 200 ms later.
                    handler.postDelayed(bufferUpdater, 200L)
                }

                updatePlaybackState()
            }
            4 -> {
                // Loop the current track when repeat is on
                if (repeatEnabled) {
                    player?.seekTo(0L)
                    val currentPlayer = player
                    currentPlayer?.play()
                } else {
                    // Without repeat, the track goes to -1, the foreground notification is
                    // removed, and the controller moves to the next track.
                    currentTrack?.onStateChanged(-1)
                    this.stopForeground(true)
                    AnalyticsManager.getController().next()
                }
            }
        }
    }

    /**
     * Seconds become milliseconds, e.g. 90 becomes 90000. Requests for any object other than
     * currentTrack are ignored.
     */
    override fun seekTo(audio: MusicTrackModel, seconds: Int) {
        if (currentTrack === audio) {
            player?.seekTo(seconds * 1000L)
        }
    }

    /**
     * Always gives up audio focus. Only when audio is current does it pause a playing player and
     * mark the track 2. trackEnded removes the foreground notification without republishing;
     * otherwise the session state is refreshed.
     */
    override fun onTrackEnded(audio: MusicTrackModel, trackEnded: Boolean) {
        AppUtils.abandonAudioFocus(this)

        if (currentTrack === audio) {
            val playbackState = try {
                player?.isPlaying ?: false
            } catch (e: Exception) {
                false
            }

            if (playbackState) {
                val currentPlayer = player
                currentPlayer?.pause()
            }

            currentTrack?.onStateChanged(2)
        }

        if (trackEnded)
            stopForeground(true)
        else
            updatePlaybackState()
    }


    override fun isRepeating(): Boolean {
        return repeatEnabled
    }

    /**
     * Audio focus is requested on every path, including the early returns.
     */
    override fun playTrack(track: MusicTrackModel, updateOnly: Boolean) {
        AppUtils.requestAudioFocus(this)

        val playlist = playList

        // updateOnly swaps currentTrack for the given object without touching the player. The old
        // state, position and duration carry over, defaulting to 1, 0 and 0 when no track was
        // current.
        if (updateOnly) {
            if (!playlist.contains(track))
                return

            playlist.indexOf(track)

            val currentState = currentTrack?.getState()
            val position = (currentTrack as? MusicModel)?.getPosition() ?: 0
            val duration = (currentTrack as? MusicModel)?.duration ?: 0L

            currentTrack = track
            (track as? MusicModel)?.setPosition(position, duration)
            currentTrack?.onStateChanged(currentState ?: 1)

            return
        }

        // Resumes only after the player has been ready and the same object is requested again.
        // Otherwise the track is loaded afresh.
        if (resumeOnReady && track === currentTrack) {
            val currentPlayer = player
            currentPlayer?.play()
            currentTrack?.onStateChanged(1)
        } else {
            val previousTrack = currentTrack
            // A different previous track is reset to -1 and pending buffer updates cancelled. This
            // runs before the membership check, so it happens even if the new track is then
            // rejected.
            if (previousTrack !== track && previousTrack != null) {
                previousTrack.onStateChanged(-1)
                handler.removeCallbacks(bufferUpdater)
            }

            if (!playlist.contains(track))
                return

            playlist.indexOf(track)

            currentTrack = track

            val session = mediaSession
            if (session != null) {
                val metadataBuilder = MediaMetadataCompat.Builder()
                metadataBuilder.putString(
                    "android.media.metadata.TITLE",
                    currentTrack!!.title
                )
                metadataBuilder.putString("android.media.metadata.ARTIST", currentTrack!!.artist)
                // The session expects milliseconds, so the track's duration is scaled by 1000,
                // e.g. 215 becomes 215000.
                metadataBuilder.putLong("android.media.metadata.DURATION", currentTrack!!.duration * 1000)

                session.setMetadata(metadataBuilder.build())
            }

            currentTrack?.let { it.getAlbumPictureBitmap(DispatchLambda(this, 26, it)) }

            val uri = Uri.parse(currentTrack!!.url)

            // prepare only starts loading; the track stays in state 0 until the ready state starts
            // playback. Exceptions are logged and leave the track's state unchanged.
            try {
                val mediaSource = MediaItem.fromUri(uri)
                player?.setMediaItem(mediaSource)
                player?.prepare()

                currentTrack?.onStateChanged(0)
            } catch (e: Exception) {
                Log.e("MUSIC SERVICE", "Error setting data source", e)
            }

        }

        // Reached by the resume and load paths, but not by updateOnly or by a rejected track.
        currentTrack?.show()

        updatePlaybackState()
    }

    /**
     * Every client gets the same binder, whatever the intent.
     */
    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    /**
     * The notifier drops the player before the player is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        notifier?.setPlayer(null)
        handler.removeCallbacks(bufferUpdater)
        player?.release()
        mediaSession?.release()
        // Clears the shared reference only if it still points here, so a newer service's instance
        // is kept.
        if (instance === this) {
            instance = null
        }
    }

    companion object {

        /**
         * Routes notification and custom action strings to the playback controller. Null, empty
         * and unknown strings do nothing. Play and Pause both toggle, and only when a track is
         * current.
         */
        @JvmStatic
        fun handleNotificationAction(service: AudioService, action: String?) {
            if (!TextUtils.isEmpty(action)) {
                when (action) {
                    "Play", "Pause" -> {
                        val track = service.currentTrack
                        if (track != null) {
                            AnalyticsManager.getController().togglePlayPause(track)
                        }
                    }
                    "Fwd" -> AnalyticsManager.getController().next()
                    "Prev" -> AnalyticsManager.getController().previous()
                    "PushRepeat", "PopRepeat" -> {
                        AnalyticsManager.getController()
                        PlaylistPlayer.refreshPlayButton()
                    }
                    "Remove" -> {
                        // Remove closes the controller first, then tells the application that the
                        // player has closed.
                        AnalyticsManager.getController().close()
                        SpacesChatsApp.instance!!.onPlayerClosed()
                    }
                }
            }
        }

        /**
         * Set in onCreate and cleared in onDestroy, but only by the same service.
         */
        @JvmField
        var instance: AudioService? = null
    }
}
