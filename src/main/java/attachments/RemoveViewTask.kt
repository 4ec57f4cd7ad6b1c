/*
 * Runnable that removes one view from the container: index 0 targets the flex container, and every
 * other index targets the linear container.
 */
package attachments

import android.view.View
import com.alladex.app.cyrinex.views.containers.AttachmentsContainer

class RemoveViewTask(private val container: AttachmentsContainer, private val view: View, private val index: Int) : Runnable {
    override fun run() {
        when (index) {
            0 -> container.flexContainer.removeView(view)
            else -> container.linearContainer.removeView(view)
        }
    }
}
