// Stand-in for ExoPlayer's first-frame analytics event (a lambda of DefaultAnalyticsCollector) under its
// generated name: the event time, the output the frame went to and the render time.
package N2

class d_2(@JvmField val eventTime: Any?, @JvmField val output: Any, @JvmField val renderTimeMs: Long)
