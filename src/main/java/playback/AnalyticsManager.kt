package playback

import app.media.PlaylistPlayer

/**
 * The way the screens, models and music services reach the app's one PlaylistPlayer; each name
 * below is one that a caller uses.
 */
object AnalyticsManager {
    @JvmStatic
    fun getPlayer(): PlaylistPlayer = PlaylistPlayer.getInstance()

    @JvmStatic
    fun getInstance(): PlaylistPlayer = PlaylistPlayer.getInstance()

    @JvmStatic
    fun instance(): PlaylistPlayer = PlaylistPlayer.getInstance()

    @JvmStatic
    fun getController(): PlaylistPlayer = PlaylistPlayer.getInstance()
}
