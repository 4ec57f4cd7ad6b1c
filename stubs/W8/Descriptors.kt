// Stand-ins for kotlin-reflect's descriptors under generated names, with the members that the library
// kinds of app.cyrinex.functions.SpacesChatsLambda (0, 1, 12, 13, 19, 27, default) call: y_2 a module
// (m() its built-ins), D_2 a package fragment, O_2 the empty member scope, S_2 a type parameter, d_2 a
// callable member and f_2 a class descriptor.
package W8

/** The module's built-in types: q looks a built-in class up, h a primitive's class. */
open class BuiltIns {
    open fun q(name: T8.k): Any? = null
    open fun h(type: Any?): Any? = null
}

open class y_2(@JvmField val builtIns: BuiltIns = BuiltIns()) {
    open fun m(): BuiltIns = builtIns
}

open class D_2

open class O_2 {
    companion object {
        @JvmField
        val a = O_2()
    }
}

open class f_2

open class d_2(@JvmField val kind: Int = 0, @JvmField val container: f_2? = null) {
    open fun N(): Int = kind
    open fun n_3(): Any? = container
}

/** A type parameter: b() its name, k() its default type, upperBounds its bounds, x() its map key. */
open class S_2(@JvmField val upperBounds: List<Any?> = emptyList()) {
    open fun b(): Any? = this
    open fun k(): Any? = this
    open fun x(): Any? = this
}
