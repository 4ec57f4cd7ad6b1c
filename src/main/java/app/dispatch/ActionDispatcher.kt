package app.dispatch

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import dialogs.AlertDialogBuilder

/**
 * The complaint step shared by the profile, the media viewer and the file page: the reasons are
 * offered in a dialog over the current activity, and the chosen ones (by number, from 1) go to
 * the caller, which sends them with the object's [type] (see ComplaintSender). Without a current
 * activity nothing is shown.
 */
object ActionDispatcher {
    // The same step under the name the file page's action list starts it by.
    @JvmStatic
    fun startDownload(type: Int, onChosen: (ArrayList<String>) -> Any?) = dispatch(type, onChosen)

    // And under the name an attachment's action list starts it by.
    @JvmStatic
    fun setDownloadBox(type: Int, onChosen: (ArrayList<String>) -> Any?) = dispatch(type, onChosen)

    @JvmStatic
    fun dispatch(type: Int, onChosen: (ArrayList<String>) -> Any?) {
        val activity = SpacesChatsApp.instance?.getCurrentCallback() ?: return
        val labels = activity.resources.getStringArray(R.array.complaint_reasons)
        val checked = BooleanArray(labels.size)
        AlertDialogBuilder(activity)
            .setTitle(R.string.reportContent)
            .setMultiChoiceItems(labels, checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val reasons = ArrayList<String>()
                for (i in checked.indices) if (checked[i]) reasons.add((i + 1).toString())
                // Nothing is sent when no reason was chosen.
                if (reasons.isNotEmpty()) onChosen(reasons)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
