package app.attach

/**
 * A receiver of the app's numbered events (ListenerRegistry.dispatch). The event id says what
 * happened; args are what that event carries, in the order its dispatcher gives them.
 */
interface EventListener {
    fun onEvent(event: Int, vararg args: Any?)
}
