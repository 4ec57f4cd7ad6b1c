package app.attach

/**
 * The result of one media picker load: the loaded items (title), the failure if the load failed
 * (source) and the server's total count (payload). The fields are filled by the loader and its
 * response handler, and read when the load finishes.
 */
class LogEntry {
    @JvmField var title: Any? = null
    @JvmField var source: Any? = null
    @JvmField var payload: Any? = null
}
