// Stand-ins for the Facebook SDK's gate keepers and features under their generated names, which only
// that SDK's own code path reaches (app.chat.callbacks.StartupTask kinds 16, 22, 24, 27): g_2 the
// fetched gate keepers (none fetched), q_2/o_2 the feature manager (every feature off), r a gate keeper
// lookup (its default), z_2 the pending fetch listeners y_2.
package m2

import android.content.Context
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

object g_2 {
    @JvmStatic
    fun b(context: Context): Settings? = null

    // e: whether the gate keepers' restrictive data filter is off
    class Settings(@JvmField val e: Boolean)
}

enum class o_2 { ModelRequest }

object q_2 {
    @JvmStatic
    fun b(feature: o_2): Boolean = false
}

object r {
    @JvmStatic
    fun b(name: String, appId: String, defaultValue: Boolean): Boolean = defaultValue
}

interface y_2 {
    fun a(fetched: Boolean)
}

object z_2 {
    @JvmField val b = ConcurrentLinkedQueue<y_2>()
    @JvmField val c = AtomicBoolean(false)
}
