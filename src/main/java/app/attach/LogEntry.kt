package app.attach

import app.errors.LoadException

/**
 * One page of a list load, as a loader hands it to its screen: the items (title), the failure
 * if there was one (source; null on success) and the total count the server gave (payload).
 */
class LogEntry {
    @JvmField
    var title: Any? = null

    @JvmField
    var source: LoadException? = null

    @JvmField
    var payload: Any? = null
}
