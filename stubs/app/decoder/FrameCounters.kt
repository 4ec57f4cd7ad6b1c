// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: a decoder's frame counters.
package app.decoder

class FrameCounters {
    @JvmField var droppedFrames = 0
    @JvmField var renderedFrames = 0
}
