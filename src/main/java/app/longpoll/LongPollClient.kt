/*
 * Keeps the polling state for one channel and stops that channel's long polling. disconnect
 * cancels every running or queued call tagged "LP" on the shared OkHttp client, then clears the
 * poll handler and quits its thread. applyHeaders copies the entity tag and Last-Modified values
 * from a response into the client's fields.
 */
package app.longpoll

import android.os.HandlerThread
import android.util.Log
import app.core2.TaggedDispatcher
import app.net.ConnectionFactory
import polling.WeakHandler
import okhttp3.Call
import okhttp3.Headers
import okhttp3.OkHttpClient
import java.util.Collections
import java.util.TreeSet

class LongPollClient(url: String, channel: String, connectionFactory: ConnectionFactory) {

    var active: Boolean = false
    var lastModified: String? = null
    /**
     * Starts as "0" before any response; lastModified stays null until a response carries it.
     */
    var etag: String? = "0"

    val channelName: String = channel
    val fullUrl: String = url + channel
    val pendingItems = ArrayList<Any>()
    val poller: TaggedDispatcher = TaggedDispatcher(connectionFactory, this, false, 5)

    var pollThread: HandlerThread? = null
    var pollHandler: WeakHandler? = null
    var lastPollTime: Long = 0

    fun disconnect() {
        // Repeated calls do nothing after the first, until active is set again.
        if (!active) return
        active = false

        // Cancel running and queued calls tagged for long polling
        val connection = sharedConnection
        // With no shared client, both lists are empty and nothing is cancelled; calls are matched
        // on the exact tag string "LP".
        val subscribers: List<*> = connection?.dispatcher?.runningCalls() ?: ArrayList<Call>()
        for (sub in subscribers) {
            val call = sub as Call
            if ("LP" == call.request().tag()) {
                call.cancel()
            }
        }
        val connection2 = sharedConnection
        val pending: List<*> = connection2?.dispatcher?.queuedCalls() ?: ArrayList<Call>()
        for (sub in pending) {
            val call = sub as Call
            if ("LP" == call.request().tag()) {
                call.cancel()
            }
        }
        Log.v("LongPolling", "Long Polling disconnected on $channelName")

        if (pollHandler != null) {
            // Pending messages are dropped before the thread quits, so none run afterwards.
            pollHandler!!.removeCallbacksAndMessages(null)
        }
        if (pollThread != null) {
            pollThread!!.quit()
            pollThread!!.interrupt()
        }
        pollHandler = null
        pollThread = null
    }

    companion object {
        var sharedConnection: OkHttpClient? = null

        fun applyHeaders(client: LongPollClient, headers: Headers?) {
            // Null headers leave etag and lastModified unchanged.
            if (headers == null) return

            // The case-insensitive set collapses repeated names and keeps the first spelling seen.
            // The entity tag check ignores case; "Last-Modified" is only read when spelled that
            // way.
            val seen: MutableSet<String?> = TreeSet<String?>(String.CASE_INSENSITIVE_ORDER)
            val count = headers.size
            for (i in 0..<count) {
                seen.add(headers.name(i))
            }

            val headerNames: MutableSet<String?> = Collections.unmodifiableSet<String?>(seen)
            for (name in headerNames) {
                // Matched in any letter case, so "ETag" and "etag" both update etag.
                if (name.equals("Etag", ignoreCase = true)) {
                    client.etag = headers.get(name!!)
                } else if (name == "Last-Modified") {
                    client.lastModified = headers.get(name!!)
                }
            }
        }
    }
}
