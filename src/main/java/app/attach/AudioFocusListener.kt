package app.attach

import android.media.AudioManager

import playback.AnalyticsManager

/**
 * The audio focus listener that AppUtils.requestAudioFocus registers while the music player plays:
 * when another app takes the focus, the current track is paused.
 */
class AudioFocusListener(private val audioManager: AudioManager) : AudioManager.OnAudioFocusChangeListener {
    override fun onAudioFocusChange(focusChange: Int) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            AnalyticsManager.getController().pause()
        }
    }
}
