// Stand-ins for kotlin-reflect's deserialized class descriptor (j) and a class name set (q_2) under
// generated names (app.cyrinex.functions.SpacesChatsLambda kind 12).
package K9

open class q_2(@JvmField val names: Set<String> = emptySet()) {
    open fun m(): Set<String> = names
}

open class j(
    @JvmField val C: v7.e_2, @JvmField val proto: I9.ClassProto, @JvmField val nameResolver: Any?,
    @JvmField val metadataVersion: Any?, @JvmField val source: Any?
) {
    /** The names of the classes nested in this one. */
    open fun w(): q_2 = q_2()
}
