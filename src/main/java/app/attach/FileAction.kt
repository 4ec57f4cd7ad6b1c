/*
 * Shows a FilePageModel in a MediaViewerActivity in two posted steps. Code 0 releases the
 * activity's pending task, reads the NavController's current destination and posts a new
 * FileAction to the main thread: code 1 when the file screen is already on top, code 2 otherwise.
 * Code 1 updates the top FileFragment in place, and code 2 navigates with the model in the
 * arguments.
 */
package app.attach

import android.content.Context
import app.navigation.ChatNavigator
import activities.FragmentHost
import app.glue.MediaViewerActivity
import app.attach.AppUtils
import app.util.BundleUtils
import pairs.KeyValuePair
import com.alladex.app.cyrinex.fragments.FileFragment
import com.alladex.app.cyrinex.models.files.FilePageModel

class FileAction(
    val context: Context,
    val fileModel: FilePageModel,
    val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                val mediaViewer = context as? MediaViewerActivity
                mediaViewer?.releasePendingTaskL()

                // Update the file screen in place if it is already shown, otherwise open it
                val manager = (context as? MediaViewerActivity)?.requestManager
                val topEntry = manager?.currentDestination
                // A missing manager or destination gives a null id, which never equals this value,
                // so code 2 (navigation) is chosen.
                val nextAction = if (topEntry?.id == 2131362638) {
                    FileAction(context, fileModel, 1)
                } else {
                    FileAction(context, fileModel, 2)
                }

                AppUtils.postToMainThread(nextAction)
            }

            1 -> {
                val host: FragmentHost? = context as? MediaViewerActivity
                val fragmentManager = host?.childFragmentManager

                // If the top fragment is not a FileFragment, nothing changes.
                val topFragment = if (host != null && fragmentManager != null) {
                    ChatNavigator.currentFragment(fragmentManager)
                } else {
                    null
                }

                val fileFragment = topFragment as? FileFragment
                if (fileFragment != null) {
                    // The fragment's filePage is set, and its pageView too when one exists.
                    fileFragment.filePage = fileModel
                    fileFragment.pageView?.setModel(fileModel)
                }
            }

            else -> {
                // Any code other than 0 and 1 lands here; the bundle carries the open_file flag
                // and the model.
                val manager = (context as? MediaViewerActivity)?.requestManager
                val args = BundleUtils.bundleOf(
                    KeyValuePair("open_file", true),
                    KeyValuePair("file", fileModel)
                )

                ChatNavigator.navigate(
                    manager,
                    2131362961,
                    args,
                    null,
                    0,
                    12
                )
            }
        }
    }
}
