// Stand-in for kotlin-reflect's Java resolver components (JavaResolverComponents) and their annotation
// type-qualifier resolver, as type.annotations calls them.
package components

class Components(@JvmField val annotationResolver: AnnotationResolver)

open class AnnotationResolver {
    // The default qualifiers extracted from a type's annotations; none in this stand-in
    open fun resolve(qualifiers: Any?, annotations: Any?): Any? = qualifiers
}
