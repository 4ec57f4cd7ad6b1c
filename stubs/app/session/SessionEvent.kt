// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: Firebase sessions' event and its JSON encoder.
package app.session

class SessionEvent

class SessionEventEncoder {
    fun encode(event: SessionEvent?): String = if (event == null) "null" else "{}"

    companion object {
        @JvmField val ENCODER = SessionEventEncoder()
    }
}
