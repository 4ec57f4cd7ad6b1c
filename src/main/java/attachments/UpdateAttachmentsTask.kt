/*
 * Runnable that makes one change to the container's attachment list and flex row, then notifies
 * the listener if one is set. Mode 0 appends a placeholder view together with a null list entry;
 * any other mode removes every such pair again.
 */
package attachments

import android.view.ViewGroup
import app.attach.AppUtils
import app.chat.ui.ChatComposerBase
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.views.containers.AttachmentsContainer
import app.attachments.PlaceholderAttachmentView

class UpdateAttachmentsTask(private val container: AttachmentsContainer, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val flexContainer: ViewGroup = container.flexContainer
                val view = PlaceholderAttachmentView(container.context)
                view.setModel(container)
                view.setPadding(0, 0, AppUtils.dpToPx(4.0f),0 )

                flexContainer.addView(view)
                container.attachments.add(null)

                (container.onListChangeListener as ChatComposerBase?)?.onListChange()
            }
            else -> {
                val list: ArrayList<AttachModel?> = container.attachments
                    // Walks backward so removals don't shift indices still to be visited, and
                    // removes list entry i together with flex child i, which mode 0 keeps aligned
                    // by adding both at the end: [A, null, null] removes index 2, then index 1.
                    for(i in list.indices.reversed()){
                        if(list[i] == null){
                            list.removeAt(i)
                            container.flexContainer.removeViewAt(i)
                            container.onDummyRemove?.invoke()
                        }
                    }

                (container.onListChangeListener as ChatComposerBase?)?.onListChange()
            }
        }
    }
}
