// Stand-in for kotlin-reflect's reading of a class's @Metadata header (ReflectKotlinClass and its
// annotation visitors), which ChatHelpers.createReflectClass runs under these names; only the
// library's own code path reaches it.
package app.visitors

/** Told each argument of one annotation, by name. */
interface AnnotationArgumentVisitor {
    fun visit(name: String?, value: Any?)
}
