package app.chat.callbacks

/**
 * What a PagedRecyclerAdapter hands its button actions to: the loader that fills it
 * (BaseSyncController), which retries a failed page.
 */
interface ActionHandler
