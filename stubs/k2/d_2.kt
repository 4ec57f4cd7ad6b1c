// Stand-in for the Facebook SDK's suggested-events manager under its generated name, which only that
// SDK's own code path reaches (app.chat.callbacks.StartupTask kinds 23 and 26): b whether it started,
// a its instance, whose b() starts it; a() enables it. It watches no view here.
package k2

import java.util.concurrent.atomic.AtomicBoolean

object d_2 {
    @JvmField val a = Starter()
    @JvmField val b = AtomicBoolean(false)

    @JvmStatic
    fun a() {}

    class Starter {
        fun b() {}
    }
}
