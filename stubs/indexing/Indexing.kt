// Stand-in for the Facebook SDK's view indexing scheduler and its event logger, which only that SDK's
// own code path reaches (app.chat.ui.DispatchRunnable kinds 20-22). Indexing sends nothing: indexTree
// only remembers the hash of the last tree.
package indexing

import java.util.Timer

/** Owner under which direct event logging is guarded and its failures logged. */
object EventLogger

/** Runs the indexing timer and remembers the hash of the last indexed view tree. */
class IndexingScheduler {
    @JvmField var timer: Timer? = null
    @JvmField var lastTreeHash: String? = null

    fun indexTree(request: Any?, treeHash: String?) {
        lastTreeHash = treeHash
    }

    companion object {
        const val TAG = "ViewIndexer"
    }
}
