// Stand-ins for ExoPlayer's DefaultDrmSessionManager pieces under their generated names, as
// app.chat.callbacks.DispatchTask2 kinds 22-23 (no app code constructs them) use them: g_2 a preacquired
// session reference (t released, s its session, b the event dispatcher, u its manager, whose n holds
// the references), e_2 a session's provisioning callback (b: provisioning finished or failed).
package R2

class g_2(@JvmField val u: Manager, @JvmField val b: Any?) {
    @JvmField var t = false
    @JvmField var s: Session? = null

    interface Session {
        fun b(eventDispatcher: Any?)
    }

    class Manager {
        @JvmField val n: MutableSet<g_2> = HashSet()
    }
}

open class e_2 {
    @JvmField var error: Exception? = null

    open fun b(error: Exception?) {
        this.error = error
    }
}
