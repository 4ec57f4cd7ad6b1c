// Stand-ins for kotlin-reflect's package fragment provider and built-in class maps under generated names
// (app.cyrinex.functions.SpacesChatsLambda kinds 11 and 27): p_2 caches a fragment per package name and
// hands the fragments its own storage d; d_2.j_2 maps the names of classes that Java maps to Kotlin.
package V8

/** A fragment that the provider makes; c1 gives it the provider's storage. */
open class Fragment {
    @JvmField
    var storage: Any? = null

    open fun c1(storage: Any?) {
        this.storage = storage
    }
}

open class p_2(@JvmField val d: Any?) {
    private val fragments = HashMap<v9.c_2, Fragment>()

    open fun d(name: v9.c_2): Fragment? = fragments[name]
}

open class o_2

object d_2 {
    @JvmField
    val j_2: Map<Any?, Any?> = HashMap()
}
