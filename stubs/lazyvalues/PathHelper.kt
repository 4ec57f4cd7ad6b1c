// Stand-in for kotlin-reflect's storage getValue (reading a lazily computed property) under the name
// app.chat.ui.TextareaDeferredAction (kind 18) uses.
package lazyvalues

object PathHelper {
    // A lazily computed value is read through its function; anything else is the value itself
    @JvmStatic fun getValue(value: Any?, property: Any?): Any? = if (value is Function0<*>) value() else value
}
