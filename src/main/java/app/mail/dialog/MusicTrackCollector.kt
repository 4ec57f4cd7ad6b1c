/*
 * Callback for walking models that adds the audio of each music attachment to the given playlist
 * and skips other kinds; items must be AttachModel, and music items need non-null audio.
 */
package app.mail.dialog

import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel

class MusicTrackCollector(
        val playlist: PlaylistModel
) : (SortedModel) -> Unit {

    override fun invoke(item: SortedModel) {
        val attach: AttachModel = item as AttachModel
        if (attach is AttachModel.MusicAttachModel) {
            playlist.addTrack(attach.audio!!)
        }
    }
}
