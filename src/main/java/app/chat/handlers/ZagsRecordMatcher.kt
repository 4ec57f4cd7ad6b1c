/*
 * Called for each sorted model, it reacts only to a ZagsRecordModel whose heWidget has the outerId
 * given at construction. For each match it posts UiActionRunnable(fragment, 12, model) to the main
 * thread. Other models and records without a heWidget are ignored.
 */
package app.chat.handlers

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.chat.ZagsRecordModel
import com.alladex.app.cyrinex.ui.chat.fragments.ZagsFragment
import app.chat.callbacks.UiActionRunnable

class ZagsRecordMatcher(
    private val outerId: Int,
    private val fragment: ZagsFragment
) : (SortedModel) -> Unit {

    override fun invoke(model: SortedModel) {
        if (model is ZagsRecordModel) {
            val heWidget = model.heWidget
            if (heWidget != null && heWidget.outerId == outerId) {
                SpacesChatsApp.postToMainThread(
                    UiActionRunnable(fragment, 12, model)
                )
            }
        }
    }
}
