// Stand-in for kotlin-reflect's LazyJavaAnnotations: the resolution context and the annotation owner.
package app.annotations.lazy

class LazyAnnotations(@JvmField val first: Any?, @JvmField val second: Any?)
