// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: ExoPlayer's playback-stats event builder and its event time.
package app.analytics

import app.player.SourceInfo

class EventTime

class EventBuilder {
    @JvmField var loadValue: Any? = null
    @JvmField var sourceInfo: SourceInfo? = null
    @JvmField var totalDroppedFrames = 0L
    @JvmField var totalRenderedFrames = 0L
}
