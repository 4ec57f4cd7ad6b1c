// Stand-in for kotlin-reflect's Java resolver context (LazyJavaResolverContext) as type.annotations reads it.
package containers

class ContainerContext(@JvmField val components: Any?, @JvmField val qualifiers: Any?)
