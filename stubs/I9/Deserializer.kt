// Stand-ins for kotlin-reflect's class deserializer under generated names, with what
// app.cyrinex.functions.SpacesChatsLambda kind 12 reads: f_2 the key (class id a, class data b), g_2 the
// deserializer (components a, a(id, data) a class made before, c the classes never built here).
package I9

/** A class's serialized data: name resolver a, class proto b, metadata version c, source d. */
open class ClassData(@JvmField val a: Any?, @JvmField val b: ClassProto, @JvmField val c: Any?, @JvmField val d: Any?)

/** The class proto's type table V and version requirement table X. */
open class ClassProto(@JvmField val V: Any?, @JvmField val X: VersionTable)

open class VersionTable(@JvmField val s: List<Any?>)

/** Finds a class's data by its id. */
fun interface ClassDataFinder {
    fun f(id: v9.b_2): ClassData?
}

/** The deserialization components: factories k_2, class data finder d, package fragments f. */
open class Components(@JvmField val k_2: List<Any?>, @JvmField val d: ClassDataFinder, @JvmField val f: Any?) {
    open fun a(
        fragment: W8.D_2, nameResolver: Any?, typeTable: B3.j, versionRequirements: s9.g_2,
        metadataVersion: Any?, containerSource: Any?
    ): v7.e_2 = v7.e_2(fragment, nameResolver, typeTable, versionRequirements, metadataVersion)
}

open class f_2(@JvmField val a: v9.b_2, @JvmField val b: ClassData?)

open class g_2(@JvmField val a: Components) {
    private val made = HashMap<v9.b_2, Any?>()

    open fun a(id: v9.b_2, data: ClassData?): Any? = made[id]

    companion object {
        @JvmField
        val c: Set<v9.b_2> = HashSet()
    }
}
