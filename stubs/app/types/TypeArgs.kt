// Stand-in for kotlin-reflect's TypeArgumentMarker as app.lambdas.CaseLambda's case 17 pairs it with a type
// parameter: its type and whether it is a star projection.
package app.types

import types.AnnotatedType

interface TypeArgumentRef {
    val type: AnnotatedType
    val isStarProjection: Boolean
}
