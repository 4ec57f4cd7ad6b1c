/*
 * Runs one UI action on the viewer, chosen by index. Indexes 0 and 1 open the same screen through
 * ChatNavigator. Index 2, 3 or any other value removes one of the viewer's pending items from its
 * parent and clears the flag that marks it as pending.
 */
package app.upload

import app.attach.AppUtils
import app.navigation.ChatNavigator
import app.glue.MediaViewerActivity
import app.util.BundleUtils

class ViewActionTask(
    val viewer: MediaViewerActivity?,
    val index: Int
) : Runnable {
    override fun run() {
        when (index) {
            // Index 0 accepts a null viewer and passes a null request manager, while index 1
            // requires a viewer.
            0 -> ChatNavigator.openScreen(viewer?.requestManager, 2131362632, BundleUtils.createArgs(), null, 0, 12)
            1 -> ChatNavigator.openScreen(viewer!!.requestManager, 2131362632, BundleUtils.createArgs(), null, 0, 12)
            2 -> {
                // The item is removed only when both the flag is set and the item is non-null; a
                // null item leaves the flag set.
                if (viewer!!.hasPendingTaskL) {
                    val task = viewer.pendingTaskL
                    if (task != null) {
                        AppUtils.removeFromParent(task)
                        viewer.hasPendingTaskL = false
                    }
                }
            }
            3 -> {
                if (viewer!!.hasPendingTask) {
                    val task = viewer.pendingTask
                    if (task != null) {
                        AppUtils.removeFromParent(task)
                        viewer.pendingTask = null
                        viewer.hasPendingTask = false
                    }
                }
            }
            else -> {
                if (viewer!!.hasPendingAuthTask) {
                    val task = viewer.pendingAuthTask
                    if (task != null) {
                        AppUtils.removeFromParent(task)
                        viewer.pendingAuthTask = null
                        viewer.hasPendingAuthTask = false
                    }
                }
            }
        }
    }
}
