// Stand-in for the Facebook SDK's app-events session record (SessionInfo) under its generated name: the
// start time, the last event time c, the interruption count a; w stores it.
package O0

class b_2(@JvmField val startTime: Long, @JvmField var endTime: Long?) {
    @JvmField var a = 0
    @JvmField var c: Long? = endTime

    // Writes the session to storage; the stand-in keeps it in memory only
    fun w() {}
}
