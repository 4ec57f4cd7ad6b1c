// Stand-in for kotlin-reflect's type-system marker (kotlin.reflect.jvm.internal.impl.types.model.KotlinTypeMarker).
package markers

interface TypeMarker
