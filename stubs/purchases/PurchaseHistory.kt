// Stand-in for the Facebook SDK's in-app purchase history logger, which only that SDK's own code path
// reaches (app.chat.ui.DispatchRunnable kind 24). Billing is not rebuilt: a query finds no purchase
// history (unpaid) and then runs its callback.
package purchases

class PurchaseHistory {
    @JvmField val purchases: MutableList<String> = ArrayList()
    @JvmField val history: MutableList<String> = ArrayList()

    fun queryHistory(skuTypes: List<String>, callback: Runnable) {
        history.clear()
        callback.run()
    }
}
