package app.chat.handlers2

import android.os.Binder
import playback.PlaybackService

/**
 * What the music services return from onBind: the playlist's connection takes the service from it.
 * kind tells which service made it, 0 AudioService and 1 AudioServiceLT30.
 */
class PlaylistBinder(@JvmField val service: PlaybackService, @JvmField val kind: Int) : Binder()
