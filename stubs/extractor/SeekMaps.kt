// Stand-ins for ExoPlayer's seek map and its unseekable form (app.dispatch2.ActionRunnable kind 1),
// which only ExoPlayer's extractor code path reaches.
package extractor

/** What an extractor knows of a stream's duration and whether it can seek. */
interface ClickDispatcher {
    fun durationUs(): Long

    fun isSeekable(): Boolean
}

/** A seek map of a known or unknown duration that cannot seek. */
class UnseekableMap(private val duration: Long) : ClickDispatcher {
    override fun durationUs(): Long = duration

    override fun isSeekable(): Boolean = false
}
