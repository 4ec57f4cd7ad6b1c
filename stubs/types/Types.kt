// Stand-in for kotlin-reflect's types (KotlinType with annotations, SimpleType, TypeUtils) under the
// names type.annotations uses.
package types

import markers.TypeMarker

interface AnnotatedType : TypeMarker {
    val annotations: Any?
}

interface ConcreteType : TypeMarker {
    fun typeConstructor(): Constructor

    interface Constructor {
        fun classifier(): Any?
    }
}

object TypeUtils {
    // The type a bound is replaced with (its enhanced form); this stand-in has none
    @JvmStatic fun replacement(type: AnnotatedType): TypeMarker? = null
}
