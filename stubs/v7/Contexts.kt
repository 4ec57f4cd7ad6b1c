// Stand-ins for kotlin-reflect's deserialization context (e_2) and type parameter eraser (c_2) under
// generated names (app.cyrinex.functions.SpacesChatsLambda kinds 12 and 19).
package v7

open class e_2(
    @JvmField val fragment: Any?, @JvmField val nameResolver: Any?, @JvmField val typeTable: Any?,
    @JvmField val versionRequirements: Any?, @JvmField val metadataVersion: Any?
)

/** The computed upper bounds: b their list (z its size). */
open class Bounds(@JvmField val b: M9.BoundList) : Iterable<Any?> {
    override fun iterator(): Iterator<Any?> = b.items.iterator()
}

open class c_2(@JvmField val b: Any?, @JvmField val s: Any?) {
    /** The type an erased parameter stands for when nothing else is known. */
    open fun m(attributes: k9.a_2): Any? = null

    open fun n(parameter: W8.S_2, attributes: k9.a_2): Any? = parameter.k()

    open fun y(substitutor: M9.Y_2, upperBounds: List<Any?>, attributes: k9.a_2): Bounds =
        Bounds(M9.BoundList(upperBounds.map { substitutor.substitute(it) }))
}
