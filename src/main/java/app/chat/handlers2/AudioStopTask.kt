package app.chat.handlers2

import A6.q_2
import M2.F_2
import M2.M
import M3.t_2
import N3.A_2
import android.media.Spatializer
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.PowerManager
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.services.AudioService
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Mode 0 only posts a mode 1 copy to the main thread. Any other mode runs the whole teardown on
 * the calling thread, so callers are expected to post it to the main thread.
 */
class AudioStopTask(val service: AudioService,
                    val mode: Int
) :
    Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                SpacesChatsApp.resHelper.postToMainThread(AudioStopTask(this.service, 1))
            }
            else -> {
                // The notifier and current track are cleared before the player is touched. The
                // track is set to state -1 and dropped even when the player cannot be released.
                service.notifier?.update(null)

                service.currentTrack?.setState(-1)
                service.currentTrack = null
                // An exception from P0() counts as not released. A null player yields null, which
                // also skips the release block.
                val released = try {
                    service.player?.P0()
                } catch (ignored: Exception) {
                    false
                }
                if (released == true) {
                    val player = service.player
                    if (player != null) {
                        // Releases the player and everything it holds
                        val builder = StringBuilder("Release ")
                            .append(Integer.toHexString(System.identityHashCode(player)))
                            .append(" [ExoPlayerLib/2.19.1] [").append(A_2.e).append("] [")
                        M.a
                        val modules = synchronized(M::class.java) {
                            M.b
                        }
                        N3.a_2.A("ExoPlayerImpl", builder.append(modules).append("]").toString())
                        player.z1()
                        val sdkInt = A_2.a
                        // Below API 21 the player's audio track is released here. The field is
                        // nulled so the track is never released twice.
                        if (sdkInt < 21) {
                            val audioTrack = player.d0
                            if (audioTrack != null) {
                                audioTrack.release()
                                player.d0 = null
                            }
                        }
                        player.Q.g()
                        val wakeLockHolder = player.S
                        wakeLockHolder.c = false
                        val wakeLock = wakeLockHolder.e as PowerManager.WakeLock?
                        wakeLock?.release()
                        val wifiLockHolder = player.T
                        wifiLockHolder.c = false
                        val wifiLock = wifiLockHolder.e as WifiManager.WifiLock?
                        wifiLock?.release()
                        val audioHelper = player.R
                        audioHelper.c = null
                        audioHelper.a()
                        val internalPlayer = player.B
                        // If P is already set or the internal thread is no longer alive, the
                        // player counts as released and event 10 is not sent.
                        val releasedInternally = synchronized(internalPlayer) {
                            if (!internalPlayer.P && internalPlayer.A.thread.isAlive) {
                                internalPlayer.y.d(7)
                                internalPlayer.e0(F_2(0, internalPlayer), internalPlayer.L)
                                internalPlayer.P
                            } else {
                                true
                            }
                        }
                        if (!releasedInternally) {
                            player.C.e(10, A3.a_2(16))
                        }
                        player.C.d()
                        player.z.a.removeCallbacksAndMessages(null)
                        val analytics = player.I
                        @Suppress("UNCHECKED_CAST")
                        val listeners = (player.K as t_2).b.s as CopyOnWriteArrayList<M3.e_2>
                        // CopyOnWriteArrayList iterates over a snapshot, so removing entries
                        // inside the loop neither throws nor skips elements.
                        for (entry in listeners) {
                            if (entry.b === analytics) {
                                entry.c = true
                                listeners.remove(entry)
                            }
                        }
                        // Each derived playback info is stored in player.p0 before the next step
                        // reads it, so these steps must keep this order.
                        val playbackInfo = player.p0
                        if (playbackInfo.o) {
                            player.p0 = playbackInfo.a()
                        }
                        val idleInfo = player.p0.f(1)
                        player.p0 = idleInfo
                        val loadingInfo = idleInfo.b(idleInfo.b)
                        player.p0 = loadingInfo
                        loadingInfo.p = loadingInfo.r
                        player.p0.q = 0L
                        val analyticsCollector = player.I
                        val handler = analyticsCollector.y
                        N3.a_2.n(handler)
                        handler.c(q_2(16, analyticsCollector))
                        val trackSelector = player.y as K3.q_2
                        synchronized(trackSelector.c) {
                            // Spatializer exists only from API 32. Listener and handler are nulled
                            // after removal, so the removal runs at most once.
                            if (sdkInt >= 32) {
                                val spatializerHelper = trackSelector.g
                                if (spatializerHelper != null) {
                                    val listener = spatializerHelper.e as K3.l_2?
                                    if (listener != null && spatializerHelper.d != null) {
                                        (spatializerHelper.c as Spatializer).removeOnSpatializerStateChangedListener(listener)
                                        (spatializerHelper.d as Handler).removeCallbacksAndMessages(null)
                                        spatializerHelper.d = null
                                        spatializerHelper.e = null
                                    }
                                }
                            }
                        }
                        trackSelector.a = null
                        trackSelector.b = null
                        val surface = player.f0
                        // The surface is nulled after release so a later pass cannot release it
                        // again.
                        if (surface != null) {
                            surface.release()
                            player.f0 = null
                        }
                        A3.d_2.s
                    }
                }
                // The service stops whether or not the player was released. It is unbound only
                // while bound, because unbindService throws IllegalArgumentException for a
                // connection that is not bound.
                service.stopSelf()
                if (PlaylistModel.mAudioBound) {
                    SpacesChatsApp.instance!!.unbindService(PlaylistModel.mConnection)
                }
                // Clearing the reference and the flag makes the next bind start from a fresh
                // service.
                PlaylistModel.serviceRef = WeakReference(null)
                PlaylistModel.mAudioBound = false
            }
        }
    }
}
