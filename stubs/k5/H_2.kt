// Stand-in under a generated name for a Guava list source of ExoPlayer's analytics (app.core.DispatchRunnable kind
// 10): h() gives its media period ids.
package k5

open class H_2(@JvmField val items: List<Any?> = emptyList()) {
    open fun h(): List<Any?> = items
}
