package app.core2

import android.os.SystemClock
import android.util.Log
import app.longpoll.LongPollClient
import app.net.ConnectionFactory
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * A pair of objects with a flag, whose kind picks what it does with them. Kind 5 is a long-poll
 * client's poller (first: the client's ConnectionFactory, second: the LongPollClient): run() sends
 * one poll on the shared long-poll connection, and the answer keeps the Last-Modified / Etag
 * state, hands the body to the factory and asks the client's handler for the next poll.
 */
class TaggedDispatcher(
    private val first: Any?,
    private val second: Any?,
    @JvmField var flag: Boolean,
    private val kind: Int
) : Runnable, Callback {

    fun getFirst(): Any? = first

    fun getSecond(): Any? = second

    override fun run() {
        if (kind != 5) return
        val client = second as LongPollClient
        val connection = LongPollClient.sharedConnection ?: return
        client.lastPollTime = SystemClock.elapsedRealtime()
        connection.newCall((first as ConnectionFactory).newRequest(client)).enqueue(this)
    }

    override fun onFailure(call: Call, e: IOException) {
        if (kind != 5) return
        // disconnect() cancels the call; otherwise the poll is retried after a pause.
        Log.v("LongPolling", "Long poll failed: $e")
        next(second as LongPollClient, RETRY_DELAY)
    }

    override fun onResponse(call: Call, response: Response) {
        if (kind != 5) return
        val client = second as LongPollClient
        response.use {
            LongPollClient.applyHeaders(client, it.headers)
            // 304 Not Modified means nothing new; any other failure waits before the next poll.
            if (!it.isSuccessful) {
                next(client, if (it.code == 304) quickAnswerDelay(client) else RETRY_DELAY)
                return
            }
            val body = it.body?.string()
            if (!body.isNullOrEmpty()) {
                try {
                    (first as ConnectionFactory).onPayload(body)
                } catch (e: Exception) {
                    Log.e("LongPolling", "Long poll payload not read: $e")
                }
            }
        }
        next(client, quickAnswerDelay(client))
    }

    // A server that answers at once must not make the loop spin: at most a poll a second.
    private fun quickAnswerDelay(client: LongPollClient): Long {
        val spent = SystemClock.elapsedRealtime() - client.lastPollTime
        return if (spent < MIN_POLL_INTERVAL) MIN_POLL_INTERVAL - spent else 0L
    }

    private fun next(client: LongPollClient, delay: Long) {
        if (!client.active) return
        client.pollHandler?.sendEmptyMessageDelayed(0, delay)
    }

    companion object {
        const val RETRY_DELAY = 5000L
        const val MIN_POLL_INTERVAL = 1000L
    }
}
