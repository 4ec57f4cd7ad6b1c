// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: ExoPlayer's video frame release helper with the display's refresh period and release offset.
package app.codec

class Settings2 {
    @JvmField var refreshPeriodNs = 0L
    @JvmField var releaseOffsetNs = 0L
}
