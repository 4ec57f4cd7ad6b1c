/*
 * Callback for walking models that adds each picture attachment's picture to the given list and
 * skips everything else; a picture attachment without a picture throws.
 */
package app.mail.dialog

import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.files.PictureModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel

class PictureCollector(
        val pictures: ArrayList<PictureModel>) : (SortedModel) -> Unit {

    override fun invoke(item: SortedModel) {
        if (item is AttachModel.PictureAttachModel) {
            pictures.add(item.picture!!)
        }
    }
}
