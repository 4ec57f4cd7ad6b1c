/*
 * Handles clicks on the video player controls, with mode choosing the action. Mode 0 and the
 * fallback post a PlayerUiUpdater with modes 1 and 2, and mode 1 opens a resolution picker. Mode 2
 * calls scheduleHide and sends a MediaPlayerAction chosen by playbackState. Mode 3 calls
 * playIfReady(false) when stopped and pausePlayback otherwise.
 */
package app.chat.ui

import android.view.View
import android.widget.ArrayAdapter
import app.media.MediaPlayerAction
import app.attach.AppUtils
import app.widgets.ActionClickListener
import com.alladex.app.cyrinex.R
import androidx.appcompat.app.AlertDialog

class PlayerClickListener(
    private val player: VideoPlayerFragment,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                AppUtils.postToMainThread(PlayerUiUpdater(player, 1))
            }
            1 -> {
                // The quality list opens only when the player has its activity and a video is loaded.
                if (player.activity != null) {
                    val video = player.video
                    if (video != null) {
                        // The names are the p values of video.resolutions in order, so row i
                        // stands for resolutions[i]; three resolutions give a three-row list.
                        val names = Array<String>(video.resolutions.size) { "" }
                        for (i in names.indices) {
                            names[i] = player.video!!.resolutions[i].p
                        }
                        val adapter = ArrayAdapter<String>(player.requireActivity(), R.layout.support_simple_spinner_dropdown_item, names)
                        val builder = AlertDialog.Builder(player.requireActivity(), 2132083450)
                        builder.setTitle(R.string.video_quality)
                        // The current resolutionIndex becomes the checked row, and an
                        // ActionClickListener built with 2 and the player receives the row the
                        // user picks.
                        val checkedItem = player.resolutionIndex
                        val listener = ActionClickListener(2, player)
                        // Single-choice list: adapter, click listener and checked item
                        builder.setSingleChoiceItems(adapter, checkedItem, listener)
                        builder.show()
                    }
                }
            }
            2 -> {
                player.scheduleHide()
                when (player.playbackState) {
                    // State 1 sends action 0 and sets extraFlag on the MediaPagerFragment host
                    // when hostRef still yields one; states -1 and 2 send action 3; any other
                    // state only triggers scheduleHide.
                    1 -> {
                        if (player.player != null) {
                            AppUtils.runAsync(MediaPlayerAction(player.player!!, 0))
                        }
                        val host = player.hostRef.get() as MediaPagerFragment?
                        if (host != null) {
                            host.extraFlag = true
                        }
                    }
                    -1, 2 -> {
                        if (player.player != null) {
                            AppUtils.runAsync(MediaPlayerAction(player.player!!, 3))
                        }
                    }
                }
            }
            3 -> {
                if (player.stopped) {
                    player.playIfReady(false)
                } else {
                    player.pausePlayback()
                }
            }
            else -> {
                AppUtils.postToMainThread(PlayerUiUpdater(player, 2))
            }
        }
    }
}
