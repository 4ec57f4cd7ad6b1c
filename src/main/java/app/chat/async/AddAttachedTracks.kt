package app.chat.async

import com.alladex.app.cyrinex.models.PlaylistModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.mail.MessageModel

/**
 * Processes attached music tracks from a message.
 *
 * For each attachment of type MUSIC:
 * - assigns the message's outer id to the audio
 * - adds the track to playlist
 */
class AddAttachedTracks(
    private val playlist: PlaylistModel
) : Function1<SortedModel, Unit> {

    override fun invoke(model: SortedModel) {
        val message = model as MessageModel

        // !! throws if attachments is null; the cast below throws if a type-6 attachment is not a
        // MusicAttachModel.
        val attachments = message.attachments!!

        for (attach in attachments) {
            if (attach.type == 6 /* MUSIC */) {
                val music = attach as AttachModel.MusicAttachModel

                // outerId is set before addTrack, so the playlist receives the audio already
                // tagged.
                music.audio!!.attachId = message.outerId

                playlist.addTrack(music.audio!!)
            }
        }
    }
}
