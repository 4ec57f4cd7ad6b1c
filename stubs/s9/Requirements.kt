// Stand-in for kotlin-reflect's version requirement table under a generated name; a is the empty one
// (app.cyrinex.functions.SpacesChatsLambda kind 12).
package s9

open class g_2 {
    companion object {
        @JvmField
        val a = g_2()
    }
}
