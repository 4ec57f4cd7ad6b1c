// Stand-in for kotlin-reflect's reading of a class's @Metadata header (ReflectKotlinClass and its
// annotation visitors), which ChatHelpers.createReflectClass runs under these names; only the
// library's own code path reaches it.
package app.lookup

/** A class named by its qualified name. */
data class ClassId(val qualifiedName: String) {
    fun asQualifiedName(): String = qualifiedName
}

object ClassIdLookup {
    @JvmStatic
    fun forClass(type: Class<*>): ClassId = ClassId(type.name.replace('$', '.'))
}
