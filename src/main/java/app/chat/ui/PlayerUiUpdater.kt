/*
 * Applies one of several updates to a video player fragment when run, with the update fixed by the
 * constructor's action code. Code 0 matches the play/pause icon, its description, the seek bar and
 * the loading bar to the host's playback state. Codes 1 and 2 step the host's pager forward or
 * back within its bounds. Code 3 asks the host to play if ready. Any other code slides the player
 * controls in and shows the action bar and buttons. The pager host is read through hostRef, whose
 * get may return null, and then those steps are skipped.
 */
package app.chat.ui

import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.View
import app.attach.AnimationCallback
import app.glue.MediaViewerActivity
import com.alladex.app.cyrinex.SpacesChatsApp

/**
 * Runs UI updates on the video player fragment.
 *
 * @property host The VideoPlayerFragment hosting this runnable
 * @property action Action to perform (0=update views for the playback state, 1=next page, 2=prev page, 3=playIfReady, other=show controls)
 */
class PlayerUiUpdater(
    private val host: VideoPlayerFragment,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> { /* Update views for the current playback state */
                when (host.playbackState) {
                    -1 -> {
                        // State -1 rewinds the stored position to zero and refreshes the time
                        // display before clearing the buffered progress.
                        host.currentPosition = 0L
                        host.updateTimeDisplay(true)
                        host.seekBar?.secondaryProgress = 0
                        host.playPauseButton?.setImageResource(2131231230)
                        host.playPauseButton?.contentDescription =
                            SpacesChatsApp.resHelper.getString(2132017376)
                    }
                    0 -> {
                        host.playPauseButton?.setImageResource(2131231229)
                        host.playPauseButton?.contentDescription =
                            SpacesChatsApp.resHelper.getString(2132017382)
                    }
                    1 -> {
                        // State 1 calls scheduleHide and swaps the preview image for the video
                        // surface.
                        host.scheduleHide()
                        host.playPauseButton?.setImageResource(2131231229)
                        host.playPauseButton?.contentDescription =
                            SpacesChatsApp.resHelper.getString(2132017382)
                        host.videoSurface?.visibility = View.VISIBLE
                        host.previewImage?.visibility = View.GONE
                        // The nullable cast gives null for a cleared reference and skips the flag,
                        // but it throws if the fragment is another type.
                        val hostFragment = host.hostRef.get() as MediaPagerFragment?
                        if (hostFragment != null) {
                            hostFragment.extraFlag = false
                        }
                    }
                    2 -> {
                        host.playPauseButton?.setImageResource(2131231230)
                        host.playPauseButton?.contentDescription =
                            SpacesChatsApp.resHelper.getString(2132017376)
                    }
                }
                // Seeking is allowed in every state except -1.
                host.seekBar?.isEnabled = host.playbackState != -1
                // 4 and 0 are View.INVISIBLE and View.VISIBLE, so the loading bar shows only in
                // state 0.
                host.loadingBar?.visibility = if (host.playbackState != 0) 4 else 0
            }
            1 -> { /* Next page */
                host.hostRef.get()?.let { hostFragment ->
                    val pager = hostFragment.pager
                    val hostAdapter = pager?.adapter
                    val itemCount = hostAdapter?.itemCount ?: 0
                    val current = hostFragment.pager!!.currentItem
                    // With 5 items and current 3, 4 > 3 moves to page 4. At page 4 the check
                    // fails, so the last page stays put.
                    if ((itemCount - 1) > current) {
                        hostFragment.pager!!.setCurrentItem(hostFragment.pager!!.currentItem + 1)
                    }
                }
            }
            2 -> { /* Previous page */
                host.hostRef.get()?.let { hostFragment ->
                    val pager = hostFragment.pager
                    val current = pager!!.currentItem
                    // This stops at the first page: from 2 it moves to 1, and from 0 nothing
                    // happens.
                    if (current > 0) {
                        pager.setCurrentItem(pager.currentItem - 1)
                    }
                }
            }
            3 -> { /* Start playback if ready */
                host.playIfReady(false)
            }
            else -> { /* Show controls */
                host.hostRef.get()?.let { hostFragment ->
                    hostFragment.autoLoad = true
                }

                // The controls start one of their own heights below their place and slide up to
                // their layout position over 250 ms.
                host.controlsLayout?.let { controls ->
                    val animation = TranslateAnimation(
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.ABSOLUTE, 0.0f
                    ).apply {
                        duration = 250
                        val listener = AnimationCallback(0, null)
                        setAnimationListener(listener)
                        // The controls are made visible before the animation starts, so the slide
                        // is drawn.
                        controls.visibility = View.VISIBLE
                        controls.startAnimation(this)
                    }
                }

                // A fragment without an activity yields null here and skips the action bar.
                val hostActivity = host.activity as MediaViewerActivity?
                // Shows the action bar again when the app had hidden it; a shown bar stays as it is.
                hostActivity?.supportActionBar?.show()

                // These views appear at once, without animation, alongside the sliding controls.
                host.playPauseButton?.visibility = View.VISIBLE
                host.moreButton?.visibility = View.VISIBLE
                host.closeButton?.visibility = View.VISIBLE
                host.actionBarView?.visibility = View.VISIBLE
            }
        }
    }
}
