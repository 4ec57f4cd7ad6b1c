// Stand-in for the Facebook SDK's integrity manager under its generated name, which only that SDK's own
// code path reaches (app.chat.callbacks.StartupTask kind 24): b whether it is enabled, c whether the
// sample gate keeper is on.
package f2

object a_2 {
    @JvmField var b = false
    @JvmField var c = false
}
