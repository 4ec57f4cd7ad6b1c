// Stand-in for the Facebook SDK's app-events session record (SessionInfo) under its generated name: the
// start time, the last event time c, the interruption count a; w stores it.
package O0

class b_2(@JvmField val startTime: Long, @JvmField var endTime: Long?) {
    @JvmField var a = 0
    @JvmField var c: Long? = endTime
    // d the session id, e when it was restored, f the app that opened it
    @JvmField var d: java.util.UUID = java.util.UUID.randomUUID()
    @JvmField var e: Long? = null
    @JvmField var f: P0.p_2? = null

    // Writes the session to storage; the stand-in keeps it in memory only
    fun w() {}
}
