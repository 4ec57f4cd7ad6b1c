// Stand-in for ExoPlayer's analytics events (app.dispatch.DispatchRunnable kinds 7-8): time, value, kind.
package app.analytics

class EventRunnableTask(@JvmField val eventTime: Any?, @JvmField val value: Any?, @JvmField val kind: Int)
