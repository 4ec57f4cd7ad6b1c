/*
 * Adds each attachment of type 6 in a chat message to the playlist, after setting the track's
 * attachId to the message's outer id.
 */
package app.chat.async

import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel

class MusicTrackAdder(val playlist: PlaylistModel) : Function1<SortedModel?, Unit> {

    override fun invoke(p1: SortedModel?) {
        // Anything other than a ChatMessageModel, null included, makes this cast throw.
        val message = p1 as ChatMessageModel
        for (attAtt in message.getAttachments()!!) {
            if (attAtt.getType() == 6) {
                val attAttM = attAtt as AttachModel.MusicAttachModel
                attAttM.audio!!.attachId = message.getOuterId()
                playlist.addTrack(attAttM.audio!!)
            }
        }
    }
}
