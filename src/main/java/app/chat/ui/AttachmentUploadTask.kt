/*
 * Runs one of two attachment steps on a composer, chosen by mode: 0 adds the attachment to the
 * composer's attachment container, and any other value hooks its edit view to the composer's
 * uploader and stores it in the per-chat list of the activity-scoped ReplyViewModel.
 */
package app.chat.ui

import androidx.fragment.app.viewModels
import com.alladex.app.cyrinex.models.files.attach.AttachModel

class AttachmentUploadTask(
    val owner: ChatComposerBase,
    val attachment: AttachModel,
    val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> owner.attachmentsContainer?.addAttachment(attachment)
            else -> {
                // Skipped unless attached, since requireActivity throws when the fragment has no
                // activity.
                if (!owner.isDetached && owner.isAdded) {
                    attachment.editView.setUploader(owner.getAttachHelper())
                    val viewModel = owner.viewModels<ReplyViewModel>(ownerProducer = { owner.requireActivity() }).value
                    val attachments = viewModel.getItem(owner.chatId.toString()).attachments
                    val list = attachments.value
                    if (list != null) {
                        if (!list.contains(attachment)) {
                            list.add(attachment)
                        } else {
                            list[list.indexOf(attachment)] = attachment
                        }
                    }
                    // set the same list again so that observers are notified
                    attachments.value = attachments.value
                }
            }
        }
    }
}
