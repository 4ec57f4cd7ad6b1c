// Stand-ins for library internals that app.chat.callbacks.MainThreadTask's library kinds name; no app
// code constructs those kinds: an event dispatcher behind a service holder (kind 3), a listener set's
// entries and the event queued to them (ListenerEntry, ResultCallback: kind 4), a keyed dispatch target
// and its source (kind 6). Only the members those kinds call.
package app.chat.callbacks

/** Holds the dispatcher a service's events go through. */
class ServiceHolder(@JvmField val dispatcher: Any?)

/** The value an event carries. */
class ResultPayload(@JvmField val value: Any?)

/** Hands each event (its code, payload and value) to the listeners added to it. */
class EventDispatcher {
    @JvmField val listeners = ArrayList<(Any?, ResultPayload?, Int) -> Unit>()

    fun dispatch(code: Any?, payload: ResultPayload?, value: Int) {
        for (listener in listeners) listener(code, payload, value)
    }
}

/** One listener of a listener set: the flags of the events queued to it since the last flush. */
class ListenerEntry(@JvmField val listener: Any?) {
    @JvmField var released = false
    @JvmField val flags = HashSet<Int>()
    @JvmField var pendingEvent = false
}

/** An event queued to each listener of a set. */
fun interface ResultCallback {
    fun invoke(listener: Any?)
}

/** The index and key of an item whose change a target is told. */
class SourceHolder(@JvmField val index: Int, @JvmField val key: Any?)

/** Told the changes of items by index and key. */
fun interface TargetHolder {
    fun dispatch(index: Int, key: Any?, value: Int)
}

// DispatchTask's library kinds (no app code constructs them): a list holder told a value (kind 3),
// and ExoPlayer's AudioFocusManager as its focus-change handler uses it (kind 5): the manager's focus
// request, the player control it tells, the focus state it keeps.

/** Told a value. */
fun interface ListHolder {
    fun handle(value: Int)
}

/** Holds the audio focus manager whose platform focus changes are handled. */
class AudioFocusHolder(@JvmField val manager: AudioFocusManager)

class AudioFocusManager {
    @JvmField var focusInfo: app.media2.FocusInfo? = null
    @JvmField var listener: PlayerControl? = null
    @JvmField var focusState = 0

    fun setFocusState(state: Int) {
        focusState = state
    }

    fun abandonFocus() {
        focusState = 0
    }

    class PlayerControl(@JvmField val player: Playback)

    /** The player's side: whether play was asked for, and the command the focus change gives. */
    interface Playback {
        fun isPlayRequested(): Boolean
        fun updatePlayState(playerCommand: Int, reason: Int, playWhenReady: Boolean)
    }
}
