// Stand-in for kotlin-reflect's deserialized package fragment under a generated name: y0() its class
// names, y its member scope (app.cyrinex.functions.SpacesChatsLambda kinds 12-13).
package J9

open class d_2(@JvmField val names: K9.q_2, @JvmField val y: Any?) : W8.D_2() {
    open fun y0(): Any? = names
}
