package app.media

/**
 * What a video surface reports its playback to (the player page); the media player's listeners
 * hold it weakly and reach the page through it.
 */
interface PlaybackListener
