// Stand-ins for kotlin-reflect's types under generated names, with what the library kinds of
// app.cyrinex.functions.SpacesChatsLambda (1, 16-19) call: x_2 a type, f_2 a class's supertypes being
// computed, h_2 their owner, w_2 a refinable type, P_2 a type parameter to erase with its attributes,
// Q_2 a type projection, Y_2 a substitutor over N_2's map, e_2 the eraser's options.
package M9

open class x_2

open class f_2(@JvmField val a: Collection<x_2>) {
    @JvmField
    var b: Any? = null
}

open class h_2(private val defaultType: x_2?) {
    /** Makes sure the supertypes can be computed now. */
    open fun d() {}

    open fun c(): x_2? = defaultType

    open fun g(supertypes: List<x_2>): Any? = supertypes
}

open class w_2 {
    open fun d(refiner: N9.f_2): w_2 = this

    open fun b(): Any? = this
}

open class P_2(@JvmField val a: W8.S_2, @JvmField val b: k9.a_2)

open class Q_2(@JvmField val type: Any?)

object a0_2 {
    /** The plain projection of a parameter that is already being erased. */
    @JvmStatic
    fun l(parameter: W8.S_2, attributes: k9.a_2): Q_2 = Q_2(parameter.k())
}

open class N_2(@JvmField val map: Map<Any?, Q_2>, @JvmField val approximate: Boolean)

open class Y_2(@JvmField val source: N_2) {
    /** A type with the parameters that the map holds replaced by their projections. */
    open fun substitute(type: Any?): Any? = source.map[type]?.type ?: type

    companion object {
        @JvmStatic
        fun e(source: N_2): Y_2 = Y_2(source)
    }
}

open class e_2

/** A list of computed bounds: z their count. */
open class BoundList(@JvmField val items: List<Any?>) {
    @JvmField
    val z: Int = items.size

    fun isEmpty(): Boolean = items.isEmpty()
}
