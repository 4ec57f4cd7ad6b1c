// Stand-in for kotlin-reflect's erasure type attributes under a generated name: e the type parameters
// being visited; a(...) is its copy with defaults (app.cyrinex.functions.SpacesChatsLambda kind 19).
package k9

open class a_2(@JvmField val e: Set<Any?>?) {
    companion object {
        /** A copy whose visited set is the one given (the other arguments keep their defaults). */
        @JvmStatic
        fun a(source: a_2, howThis: Int, isRaw: Boolean, visited: Set<Any?>?, defaultType: Any?, mask: Int): a_2 =
            a_2(visited)
    }
}
