package app.playback

/**
 * A view that shows the playing track (the music bar, TrackPlayerView). PlaylistPlayer keeps weak
 * references to the live ones and refreshes them when the playlist restarts.
 */
interface PlayerView
