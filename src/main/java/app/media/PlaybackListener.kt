package app.media

/** Follows a video's playback (VideoPlayerFragment): the player tasks hand it position and state. */
interface PlaybackListener
