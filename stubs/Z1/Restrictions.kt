// Stand-ins for the Facebook SDK's restrictive data filter under its generated names, which only that
// SDK's own code path reaches (app.chat.callbacks.StartupTask kind 16): a_2 the manager (a its instance,
// b whether it was enabled), c_2.a() the map of restricted event parameters that C5.v0_2.h fills.
package Z1

object a_2 {
    @JvmField val a: Any = Any()
    @JvmField var b = false
}

object c_2 {
    private val rules = HashMap<String, Any>()

    @JvmStatic
    fun a(): MutableMap<String, Any> = rules
}
