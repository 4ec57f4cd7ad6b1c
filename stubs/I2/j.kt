// Stand-in for a library's listener registry under its generated name (app.chat.callbacks.DispatchTask2
// kind 11): t adds a listener.
package I2

class j {
    @JvmField val listeners = ArrayList<Any>()

    fun t(listener: Any) {
        listeners.add(listener)
    }
}
