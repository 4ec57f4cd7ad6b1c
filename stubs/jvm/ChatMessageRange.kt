// Stand-in for kotlin-reflect's Java type parameter descriptor (LazyJavaTypeParameterDescriptor).
package jvm

import descriptors.TypeParameterDescriptor
import markers.TypeMarker

interface ChatMessageRange : TypeParameterDescriptor {
    val upperBounds: List<TypeMarker>
}
