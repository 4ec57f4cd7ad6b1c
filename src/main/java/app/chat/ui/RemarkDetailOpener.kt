/*
 * Function object that opens a RemarkDetailFragment for a given remark on the current activity's
 * fragment manager, tagged with the fragment's class name; instance is a shared one-argument copy.
 */
package app.chat.ui

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.remark.RemarkInfoModel
import kotlin.jvm.internal.Lambda

class RemarkDetailOpener(arity: Int) : Lambda<Unit>(arity), Function1<RemarkInfoModel, Unit> {
    override fun invoke(remarkInfoModel: RemarkInfoModel) {
        // Throws if the application instance is null; with no current activity, nothing is shown.
        val baseFragment = SpacesChatsApp.instance!!.currentCallback
        if (baseFragment != null) {
            val fragment = RemarkDetailFragment()
            fragment.remarkInfo = remarkInfoModel
            fragment.show(
                baseFragment.supportFragmentManager,
                RemarkDetailFragment::class.java.name
            )
        }
    }

    companion object {
        @JvmField
        val instance = RemarkDetailOpener(1)
    }
}
