// Stand-in for kotlin-reflect's tryLoadClass under an invented name: the class of that binary name, or
// null when the loader has none (app.chats.async.DispatchLambda kinds 20-21).
package classloading

object ClassLoading {
    @JvmStatic
    fun tryLoadClass(loader: ClassLoader, name: String): Class<*>? = try {
        Class.forName(name, false, loader)
    } catch (e: ClassNotFoundException) {
        null
    }
}
