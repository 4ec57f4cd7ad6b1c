package app.chat.async

// The loaders' name for the paging controller they extend.
typealias BaseLoader = BaseSyncController

// The loaders' name for the adapter whose shown items set the next page's offset.
val BaseSyncController.viewRef: app.chat.callbacks.PagedRecyclerAdapter
    get() = adapter
