package app.net

import app.longpoll.LongPollClient
import okhttp3.Request

/**
 * What a long-poll client asks of its owner: the request for the next poll, and what to do with
 * the body of an answer.
 */
interface ConnectionFactory {
    fun newRequest(client: LongPollClient): Request

    fun onPayload(body: String)
}
