/*
 * Callback that collects each video attachment's video and numbers it in visit order through the
 * shared counter, e.g. a counter at 0 yields 0, 1, 2; other items are skipped.
 */
package app.mail.dialog

import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.files.VideoModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import kotlin.jvm.internal.Ref

class VideoCollector(
        val counter: Ref.IntRef,
        val videos: ArrayList<VideoModel>) : (SortedModel) -> Unit {

    override fun invoke(item: SortedModel) {
        if (item is AttachModel.VideoAttachModel) {
            item.video!!.equalValue = counter.element++
            videos.add(item.video!!)
        }
    }
}
