// Stand-in for Google Play services' messenger IPC client internals (the connection to a bound service
// and its follow-up task), reached only by TaskRunnable's default kind, the service-connected callback.
package ipc

import common.MessengerHandle
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

class IpcClient {
    @JvmField val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
}

/** One connection: state 2 is connected; fail() ends it with a reason. */
class Connection(@JvmField val client: IpcClient) {
    @JvmField var state = 0
    @JvmField var messenger: MessengerHandle? = null
    @JvmField var failure: String? = null

    fun fail(code: Int, reason: String?) {
        state = 4
        failure = reason
    }
}

/** Sends the connection's queued requests. */
class ConnectionTask(@JvmField val connection: Connection, @JvmField val kind: Int) : Runnable {
    override fun run() {}
}
