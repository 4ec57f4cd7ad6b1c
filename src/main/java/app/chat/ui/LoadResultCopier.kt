/*
 * Copies title, source and payload from a delivered LogEntry into target and does nothing when
 * given null. Both mode branches perform the same copy, so mode does not change the outcome.
 */
package app.chat.ui

import app.attach.LogEntry

class LoadResultCopier(
    val target: LogEntry,
    val mode: Int
) : (LogEntry?) -> Unit {

    override fun invoke(p1: LogEntry?) {
        when (mode) {
            0 -> {
                val newData = p1
                if (newData != null) {
                    target.title = newData.title
                    target.source = newData.source
                    target.payload = newData.payload
                }
            }
            else -> {
                val newData = p1
                if (newData != null) {
                    target.title = newData.title
                    target.source = newData.source
                    target.payload = newData.payload
                }
            }
        }
    }
}
