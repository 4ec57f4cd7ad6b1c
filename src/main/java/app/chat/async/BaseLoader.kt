package app.chat.async

// The loaders' name for the paging controller they extend.
typealias BaseLoader = BaseSyncController
