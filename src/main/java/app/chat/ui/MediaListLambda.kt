/*
 * Receives a loaded page as a list, a discarded number and a total count, and hands them to a
 * ListRefreshTask on the UI thread together with the page's start index.
 */
package app.chat.ui

import app.chat.async.ListRefreshTask
import com.alladex.app.cyrinex.SpacesChatsApp
import androidx.fragment.app.Fragment

class MediaListLambda(val start: Int, val id: Int, val fragment: Fragment) :
    Function3<Any?, Any?, Any?, Unit> {

    override fun invoke(p0: Any?, p1: Any?, p2: Any?) {
        val list = p0 as ArrayList<*>
        (p1 as Number).toInt()
        val totalCount = (p2 as Number).toInt()

        SpacesChatsApp.runOnUiThread(
            when (id) {
                0 -> ListRefreshTask(fragment as PictureViewerFragment, start, totalCount, list, 1)
                else -> ListRefreshTask(fragment as MediaPagerFragment, start, totalCount, list, 2)
            }
        )
    }
}
