/*
 * Runs one of three actions, chosen by kind, on an untyped target. Kind 0 treats the target as a
 * ButtonView and, inside a MediaViewerActivity, shows an alert that playing in an external player
 * is not possible. Kind 1 advances a PlaylistPlayer, and any other kind shuffles a PlaylistModel.
 */
package app.mail.dialog

import android.content.Context
import callbacks.CompletionCallback
import app.glue.MediaViewerActivity
import app.media.PlaylistAdvanceTask
import app.media.PlaylistPlayer
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.views.base.ButtonView
import java.util.ArrayList
import java.util.Collections
import java.util.Random

class MultiActionTask(
        val kind: Int,
        val target: Any
) : CompletionCallback() {

    override fun execute() {
        val c: Any = target
        // The target's class must match kind, or the cast throws ClassCastException.
        when (kind) {
            0 -> {
                val context: Context = (c as ButtonView).getContext()
                if (context is MediaViewerActivity) {
                    context.showMessageWithLink(
                        -1,
                        SpacesChatsApp.string(R.string.unable_to_play_in_external_player_alert),
                        ""
                    )
                }
            }
            1 -> {
                val pp: PlaylistPlayer = c as PlaylistPlayer
                // Advances only when a next track exists, e.g. index 3 of 5 posts a step of 1
                // while index 4 does not; loading is cleared either way.
                if ((pp.trackIndex < pp.playlist!!.getCount() - 1)) {
                    SpacesChatsApp.postToMainThread(PlaylistAdvanceTask(pp, 1))
                }
                pp.loading = false
            }
            else -> {
                val pm: PlaylistModel = c as PlaylistModel
                if (!pm.isShuffled) {
                    // The natural order is saved only before the first shuffle, so later shuffles
                    // keep the original order.
                    pm.naturalTracks = ArrayList(pm.tracks)
                }
                Collections.shuffle(pm.tracks, Random(System.currentTimeMillis()))
                val player: PlaylistPlayer = PlaylistPlayer.getInstance()
                SpacesChatsApp.postToMainThread(PlaylistAdvanceTask(player, 0))
                pm.isShuffled = true
            }
        }
    }
}
