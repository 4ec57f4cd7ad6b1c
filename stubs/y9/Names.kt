// Stand-in for kotlin-reflect's descriptor utilities under a generated name: g gives a class descriptor's
// fully qualified name (app.cyrinex.functions.SpacesChatsLambda kind 27).
package y9

object d_2 {
    @JvmStatic
    fun g(descriptor: W8.f_2): Any? = descriptor.javaClass.name
}
