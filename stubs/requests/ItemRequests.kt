// Stand-in for the Facebook SDK's codeless indexing request builder, which only that SDK's own code
// path reaches (app.chat.ui.DispatchRunnable kind 22). It builds the request as a plain holder; the
// indexing stand-in (indexing.IndexingScheduler) sends nothing.
package requests

/** One view tree to index, with the token and application id it would go out under. */
class IndexRequest(@JvmField val tree: String, @JvmField val token: String?, @JvmField val appId: String?)

object ItemRequests {
    @JvmStatic
    fun buildRequest(tree: String, token: String?, appId: String?): IndexRequest = IndexRequest(tree, token, appId)
}
