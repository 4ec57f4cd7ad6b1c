/*
 * Foreground audio service that plays MusicTrackModel items from a playlist through a single
 * MediaPlayer and mirrors their state in a media-style notification. Clients reach it through the
 * PlaylistBinder returned from onBind. playTrack resets the player, sets the data source and
 * prepares it asynchronously. onPrepared then starts playback only if the track is still in state
 * 0, and it schedules the progress task. Notification buttons come back as service intents, and
 * onStartCommand routes them to AnalyticsManager. currentTrack, prepared and repeating are shared
 * by the player callbacks and buildNotification, so each state change is followed by
 * updateNotification. The companion instance points to the live service between onCreate and
 * onDestroy.
 */
package com.alladex.app.cyrinex.services

import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import playback.AnalyticsManager
import app.util.EventMessage
import app.attach.AppUtils as ResHelper
import builders.NotificationBuilders
import app.chat.handlers2.PlaylistBinder
import app.media.PlaylistPlayer
import app.notification.NotificationChannels
import playback.PlaybackService
import hpack.DispatchTask
import app.attach.AppUtils

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.text.TextUtils
import android.util.Log

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.MusicTrackModel
import com.alladex.app.cyrinex.ui.MainActivity

import java.util.Locale

class AudioServiceLT30 : Service(), PlaybackService, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener,
    MediaPlayer.OnSeekCompleteListener {
    /**
     * Created in onCreate and released in onDestroy. onUnbind only stops and resets it, so a
     * later bind reuses it. The many !! uses assume calls arrive between those two.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Track the player holds. It is compared by identity (===) everywhere, so an equal but
     * distinct model counts as a different track.
     */
    var currentTrack: MusicTrackModel? = null
    /**
     * True only after onPrepared for the current data source. playTrack uses it to resume with
     * start() instead of preparing the source again.
     */
    var prepared = false
    /**
     * When true, onCompletion rewinds and restarts the same track instead of moving on. It also
     * selects the repeat action icon.
     */
    var repeating = false
    /**
     * Filled by setPlaylist. playTrack ignores any track that is not in this list.
     */
    val playlist: ArrayList<MusicTrackModel> = ArrayList()
    val binder: PlaylistBinder
    val handler: Handler = Handler()
    /**
     * Posted 200 ms after preparation. It is removed on a track switch, on unbind and on destroy.
     */
    val progressRunnable: DispatchTask = DispatchTask(8, this)
    val stopRunnable: EventMessage = EventMessage(2, this)
    /**
     * Last buffering percent forwarded to the track. It is set back to -1 on each reset so that
     * the first update for a new source always passes.
     */
    var lastBuffered = -1

    init {
        this.binder = PlaylistBinder(this, 1)
    }

    /**
     * Returns true only when audio is the same object as currentTrack and the player reports
     * playing. An exception from isPlaying is read as not playing.
     */
    override fun isPlayingTrack(audio: MusicTrackModel): Boolean {
        var playing = false

        try {
            if (this.mediaPlayer != null) {
                playing = this.mediaPlayer!!.isPlaying()
            }
        } catch (e: Exception) {
            playing = false
        }

        return this.currentTrack === audio && playing
    }

    public override fun refreshNotification() {
        this.updateNotification()
    }

    /**
     * currentTrack must be non-null here, because title and artist are read with !!. Each button
     * is a PendingIntent aimed at this service, carrying an action string that onStartCommand
     * dispatches. All of them use request code 0, and the different actions keep them apart.
     * Play/pause uses FLAG_IMMUTABLE only, while the others also cancel any existing matching
     * intent.
     */
    fun buildNotification(): NotificationCompat.Builder {
        val sdkInt: Int = Build.VERSION.SDK_INT
        // 67108864 = FLAG_IMMUTABLE, 335544320 = FLAG_CANCEL_CURRENT | FLAG_IMMUTABLE
        val playPauseIntent = Intent(this, AudioServiceLT30::class.java)
        playPauseIntent.setAction("PlayPause")
        val playPause = PendingIntent.getService(this, 0, playPauseIntent, 67108864)

        val forwardIntent = Intent(this, AudioServiceLT30::class.java)
        forwardIntent.setAction("Fwd")
        val forward = PendingIntent.getService(this, 0, forwardIntent, 335544320)

        val previousIntent = Intent(this, AudioServiceLT30::class.java)
        previousIntent.setAction("Prev")
        val previous = PendingIntent.getService(this, 0, previousIntent, 335544320)

        val repeatIntent = Intent(this, AudioServiceLT30::class.java)
        repeatIntent.setAction("Repeat")
        val repeat = PendingIntent.getService(this, 0, repeatIntent, 335544320)

        val removeIntent = Intent(this, AudioServiceLT30::class.java)
        removeIntent.setAction("Remove")
        val remove = PendingIntent.getService(this, 0, removeIntent, 335544320)

        // Play/pause action icon and small icon depend on the track state
        val playPauseIcon: Int
        val smallIcon: Int
        // States -1 and 2 share one icon pairing, and states 0 and 1 swap the two ids. Any other
        // state, or no current track, uses the same id for both.
        if (this.currentTrack != null) {
            val state: Int = this.currentTrack!!.getState()
            if (state != -1) {
                if (state != 0 && state != 1) {
                    if (state == 2) {
                        playPauseIcon = 2131231075
                        smallIcon = 2131231074
                    } else {
                        playPauseIcon = 2131231075
                        smallIcon = 2131231075
                    }
                } else {
                    playPauseIcon = 2131231074
                    smallIcon = 2131231075
                }
            } else {
                playPauseIcon = 2131231075
                smallIcon = 2131231074
            }
        } else {
            smallIcon = 2131231075
            playPauseIcon = 2131231075
        }

        val activityIntent = Intent(this, MainActivity::class.java)
        // FLAG_ACTIVITY_NEW_TASK
        activityIntent.setFlags(268435456)
        // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
        val contentIntent = PendingIntent.getActivity(this, 11001, activityIntent, 201326592)
        val builder: NotificationCompat.Builder
        // On API 26 and above a channel is required. An old channel is deleted if found, the
        // foreground audio channel is created only when missing, and the builder uses that fixed
        // channel id string.
        if (sdkInt >= 26) {
            val manager: NotificationManager = this.getSystemService("notification") as NotificationManager
            if (NotificationBuilders.findOldChannel(manager) != null) {
                NotificationChannels.deleteOldChannel(manager)
            }

            if (NotificationChannels.findChannel(manager) == null) {
                NotificationChannels.prepareChannel()
                val channel = NotificationChannels.createChannel(this.getString(2132017373))
                NotificationChannels.configureChannel(channel)
                NotificationChannels.finishChannelSetup(channel)
                manager.createNotificationChannel(channel)
            }

            builder = NotificationCompat.Builder(this, "com.alladex.app.cyrinex.notification.CHANNEL_ID_FOREGROUND_AUDIO_NEW")
        } else {
            builder = NotificationCompat.Builder(this)
        }

        builder.setSmallIcon(smallIcon)
        builder.setVisibility(1)
        builder.setContentTitle(this.currentTrack!!.title)
        builder.setContentText(this.currentTrack!!.artist)
        builder.setContentIntent(contentIntent)
        val resHelper: ResHelper = SpacesChatsApp.resHelper
        builder.addAction(playPauseIcon, resHelper.getString(2132017376), playPause)
        builder.addAction(2131231076, resHelper.getString(2132017377), previous)
        builder.addAction(2131231073, resHelper.getString(2132017375), forward)
        val repeatIcon: Int
        if (this.repeating) {
            repeatIcon = 2131231079
        } else {
            repeatIcon = 2131231078
        }

        builder.addAction(repeatIcon, resHelper.getString(2132017378), repeat)
        builder.addAction(2131231077, resHelper.getString(2132017374), remove)
        // When the cover is not loaded yet, it is requested with a callback that rebuilds the
        // notification, so the large icon appears on a second pass.
        if (this.currentTrack!!.coverLoaded()) {
            builder.setLargeIcon(this.currentTrack!!.getCover())
        } else {
            this.currentTrack!!.getAlbumPictureBitmap { updateNotification() }
        }

        return builder
    }

    /**
     * With a current track, it builds a MediaStyle notification showing the first three actions
     * (play/pause, previous, forward) in the compact view. It passes that to startForeground,
     * which also replaces the posted notification under the same id. Without a track it runs
     * stopRunnable instead. If styling throws, a plain build is used, and an exception there
     * reaches the caller.
     */
    fun updateNotification() {
        var notification: Notification?
        if (this.currentTrack == null) {
            notification = null
        } else {
            try {
                val builder: NotificationCompat.Builder = this.buildNotification()
                val manufacturer: String = Build.MANUFACTURER.lowercase(Locale.getDefault())
                manufacturer.contains("huawei")
                val style = MediaStyle()
                style.setShowActionsInCompactView(0, 1, 2)
                builder.setStyle(style)
                notification = builder.build()
            } catch (e: Exception) {
                notification = this.buildNotification().build()
            }

            // Clears the default sound, vibration and lights, so each refresh stays silent.
            notification!!.defaults = 0
        }

        if (notification != null) {
            this.startForeground(682390432, notification)
        } else {
            this.stopNotification()
        }
    }

    /**
     * Replaces the contents in place and keeps the same list object. Later changes to mPlayList
     * are not seen.
     */
    public override fun setPlaylist(mPlayList: ArrayList<MusicTrackModel>) {
        this.playlist.clear()
        this.playlist.addAll(mPlayList)
    }

    /**
     * Takes effect at the next completion and in the repeat icon of the rebuilt notification.
     */
    public override fun toggleRepeat() {
        this.repeating = !this.repeating
        this.updateNotification()
    }

    public override fun stopNotification() {
        this.stopRunnable.run()
    }

    /**
     * Publishes instance and configures the single player, registering this service for all of its
     * callbacks.
     */
    public override fun onCreate() {
        instance = this
        this.mediaPlayer = MediaPlayer()
        val player: MediaPlayer = this.mediaPlayer!!
        // PARTIAL_WAKE_LOCK, STREAM_MUSIC
        player.setWakeMode(this.getApplicationContext(), 1)
        player.setAudioStreamType(3)
        player.setOnPreparedListener(this)
        player.setOnCompletionListener(this)
        player.setOnErrorListener(this)
        player.setOnBufferingUpdateListener(this)
        player.setOnInfoListener(this)
        player.setOnSeekCompleteListener(this)
        player.setOnCompletionListener(this)
    }

    /**
     * Handles the notification buttons built in buildNotification. PlayPause is ignored when no
     * track is current. Null intents, empty actions and unknown actions fall through to the
     * default result.
     */
    public override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if (("PlayPause" == intent.getAction()) && this.currentTrack != null) {
                AnalyticsManager.getInstance().onTrackStateChanged(this.currentTrack!!)
            } else if ("Fwd" == intent.getAction()) {
                AnalyticsManager.getInstance().playNext()
            } else if ("Prev" == intent.getAction()) {
                AnalyticsManager.getInstance().playPrevious()
            } else if ("Repeat" == intent.getAction()) {
                AnalyticsManager.getInstance()
                PlaylistPlayer.refreshPlayButton()
            } else if ("Remove" == intent.getAction()) {
                AnalyticsManager.getInstance().release()
                val app: SpacesChatsApp = SpacesChatsApp.instance!!
                app.closeAudioPlayer()
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Converts seconds to milliseconds, for example 90 to 90000. The call is ignored for any track
     * other than the current one.
     */
    public override fun seekTo(audio: MusicTrackModel, seconds: Int) {
        if (this.currentTrack === audio) {
            this.mediaPlayer!!.seekTo(seconds * 1000)
        }
    }

    /**
     * Audio focus is abandoned on every call. The player is paused only if this track is current
     * and playing, and then the track is set to state 2. Because the player is paused rather than
     * reset, prepared stays true and playTrack can resume with start(). With removeNotification
     * the foreground notification is dropped; otherwise it is rebuilt to show the paused state.
     */
    public override fun stopTrack(audio: MusicTrackModel, removeNotification: Boolean) {
        AppUtils.abandonAudioFocus(this)
        if (this.currentTrack === audio) {
            var playing: Boolean
            try {
                if (this.mediaPlayer != null) {
                    playing = this.mediaPlayer!!.isPlaying()
                } else {
                    playing = false
                }
            } catch (e: Exception) {
                playing = false
            }

            if (playing) {
                if (this.mediaPlayer != null) {
                    this.mediaPlayer!!.pause()
                }
            }

            if (this.currentTrack != null) {
                this.currentTrack!!.onStateChanged(2)
            }
        }

        if (removeNotification) {
            this.stopForeground(true)
        } else {
            this.updateNotification()
        }
    }

    public override fun isRepeating(): Boolean {
        return this.repeating
    }

    // With selectOnly set, the track is only remembered as current without starting playback.
    public override fun playTrack(track: MusicTrackModel, selectOnly: Boolean) {
        // Focus is requested even for selectOnly calls.
        AppUtils.requestAudioFocus(this)
        if (selectOnly) {
            if (!this.playlist.contains(track)) {
                return
            }
            this.playlist.indexOf(track)
            // Selecting a different track clears prepared, so the next real play prepares the new
            // source instead of starting the old one.
            if (this.currentTrack !== track) {
                this.prepared = false
            }
            this.currentTrack = track
            return
        } else {
            // Resume path: the same prepared track is started directly and reported as state 1.
            if (this.prepared && track === this.currentTrack) {
                this.mediaPlayer!!.start()
                if (this.currentTrack != null) {
                    this.currentTrack!!.onStateChanged(1)
                }
            } else {
                // Switching tracks: the old track is told -1 and its progress updates stop.
                if (this.currentTrack !== track && this.currentTrack != null) {
                    this.currentTrack!!.onStateChanged(-1)
                    this.handler.removeCallbacks(this.progressRunnable)
                }

                // The reset comes before the playlist check. A track outside the playlist
                // therefore still stops current playback, but currentTrack is left as it was.
                this.mediaPlayer!!.reset()
                this.prepared = false
                this.lastBuffered = -1
                if (!this.playlist.contains(track)) {
                    return
                }
                this.playlist.indexOf(track)
                this.currentTrack = track
                val uri: Uri = Uri.parse(track.url)
                // prepareAsync returns at once, and state 0 marks the track as loading until
                // onPrepared starts it. On failure the track gets -1 and currentTrack is cleared,
                // so the updateNotification below takes the stop path.
                try {
                    this.mediaPlayer!!.setDataSource(uri.toString())
                    this.mediaPlayer!!.prepareAsync()
                    if (this.currentTrack != null) {
                        this.currentTrack!!.onStateChanged(0)
                    }
                } catch (e: Exception) {
                    Log.e("MUSIC SERVICE", "Error setting data source", e)
                    track.onStateChanged(-1)
                    this.currentTrack = null
                }
            }
        }

        if (this.currentTrack != null) {
            this.currentTrack!!.show()
        }

        this.updateNotification()
    }

    public override fun onBind(intent: Intent): IBinder? {
        return this.binder
    }

    /**
     * Forwards only changes. For example, 40, 40, 55 forwards 40 and then 55.
     */
    public override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        if (this.currentTrack != null) {
            if (this.lastBuffered != percent) {
                this.currentTrack!!.onBufferingUpdate(percent)
                this.lastBuffered = percent
            }
        }
    }

    /**
     * Without repeat, the finished track is marked -1, the foreground notification is removed and
     * AnalyticsManager is asked for the next track.
     */
    public override fun onCompletion(mp: MediaPlayer) {
        if (this.repeating) {
            this.mediaPlayer!!.seekTo(0)
            this.mediaPlayer!!.start()
        } else {
            if (this.currentTrack != null) {
                this.currentTrack!!.onStateChanged(-1)
            }

            this.stopForeground(true)

            AnalyticsManager.getInstance().playNext()
        }
    }

    /**
     * instance is cleared only if it still points here, so a newer service is left registered. The
     * notification id cancelled is the one used by startForeground.
     */
    public override fun onDestroy() {
        super.onDestroy()
        this.handler.removeCallbacks(this.progressRunnable)
        this.mediaPlayer?.release()
        if (instance === this) {
            instance = null
        }
        (this.getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager).cancel(682390432)
    }

    // Only error -38 is reported as handled.
    public override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Returning false makes MediaPlayer call onCompletion, which then advances or repeats as
        // usual.
        return what == -38
    }

    public override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        return false
    }

    /**
     * A track whose state moved away from 0 while preparing is not started. The progress task is
     * scheduled either way as long as a track is current.
     */
    public override fun onPrepared(mp: MediaPlayer) {
        this.prepared = true
        if (this.currentTrack != null) {
            if (this.currentTrack!!.getState() == 0) {
                mp.start()
                this.currentTrack!!.onStateChanged(1)
            }

            this.handler.postDelayed(this.progressRunnable, 200L)
        }

        this.updateNotification()
    }

    public override fun onSeekComplete(mp: MediaPlayer) {
    }

    /**
     * Stops and resets the player and forgets the current track. Returning false means onRebind is
     * not called for later binds.
     */
    public override fun onUnbind(intent: Intent): Boolean {
        this.mediaPlayer!!.stop()
        this.mediaPlayer!!.reset()
        this.handler.removeCallbacks(this.progressRunnable)
        this.prepared = false
        this.currentTrack = null
        return false
    }

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy, so it is null while no service is running.
         */
        var instance: AudioServiceLT30? = null
    }
}
