package app.mail.dialog

import org.json.JSONObject

class JsonCallback : Function2<Int, JSONObject?, Unit> {
    // The result is deliberately ignored.
    override fun invoke(p1: Int, json: JSONObject?) {
    }

    /**
     * Shared instance for callers that need a callback but ignore its result.
     */
    companion object {
        @JvmField
        val DEFAULT: JsonCallback =
            JsonCallback()

        // The typing notice's error callback: its answer is ignored too.
        val errorCallback: JsonCallback
            get() = DEFAULT
    }
}
