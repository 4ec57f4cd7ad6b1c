// Stand-in for a library holder under a generated name that several dispatch kinds cast their slot to
// (app.tasks.DispatchRunnable kind 11, app.dispatch.DispatchRunnable kind 4, MultiRoleHolder kind 8,
// CaseLambda kind 7): the context it was made for, a listener and a keyed table.
package app.core2

import android.content.Context

class SessionHolder(@JvmField val context: Context? = null) {
    @JvmField var listener: Any? = null
    @JvmField var values: Map<*, *> = emptyMap<Any?, Any?>()
}
