// Stand-in under a generated name for EmojiCompat's font-request metadata loader (app.core.DispatchRunnable kind 24):
// its context (b).
package B2

open class k(@JvmField val b: Any?)
