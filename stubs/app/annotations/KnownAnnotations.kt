// Stand-in for kotlin-reflect's reading of a class's @Metadata header (ReflectKotlinClass and its
// annotation visitors), which ChatHelpers.createReflectClass runs under these names; only the
// library's own code path reaches it.
package app.annotations

object KnownAnnotations {
    @JvmField val headerAnnotation = "kotlin.Metadata"
    @JvmField val alternateHeaderAnnotation = "kotlin.jvm.internal.KotlinClass"
}
