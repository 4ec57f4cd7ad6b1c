package app.chat.async

// The loaders' name for the paging controller they extend.
typealias BaseLoader = BaseSyncController

// The loaders' name for the shown list whose items set the next page's offset: the adapter's models,
// without its header and footer rows (which are no page's items).
val BaseSyncController.viewRef: ShownItems
    get() = ShownItems(adapter)

class ShownItems(val adapter: app.chat.callbacks.PagedRecyclerAdapter) {
    fun getItemCount(): Int = adapter.getModelCount()
}
