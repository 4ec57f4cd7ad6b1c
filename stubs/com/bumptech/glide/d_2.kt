// Stand-in for kotlin-reflect's type-system context (TypeSystemCommonBackendContext: asFlexibleType,
// lowerBound, upperBound, asSimpleType, isMarkedNullable, isError...) under the generated name its
// callers use. Only the members type.annotations calls; types here are never flexible or nullable.
package com.bumptech.glide

import markers.TypeMarker

object d_2 {
    @JvmStatic fun f(type: TypeMarker): Any? = null
    @JvmStatic fun k0(flexible: Any): TypeMarker = flexible as TypeMarker
    @JvmStatic fun C0(flexible: Any): TypeMarker = flexible as TypeMarker
    @JvmStatic fun i(type: TypeMarker): TypeMarker? = type
    @JvmStatic fun Z(type: TypeMarker): Boolean = false
    @JvmStatic fun U(type: TypeMarker): Boolean = false
    @JvmStatic fun b0(type: TypeMarker): Boolean = false
}
