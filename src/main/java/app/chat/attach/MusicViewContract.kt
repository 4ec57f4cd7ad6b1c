package app.chat.attach

/**
 * A view that shows a track's playback position and length, both in milliseconds; the player's
 * progress updates reach it through these setters.
 */
interface MusicViewContract {
    fun setPositionMs(ms: Int): MusicViewContract

    fun setDurationMs(ms: Int): MusicViewContract
}
