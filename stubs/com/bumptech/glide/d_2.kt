// Stand-in for library helpers that the tree reaches under one generated name:
// kotlin-reflect's type-system context (TypeSystemCommonBackendContext: asFlexibleType,
// lowerBound, upperBound, asSimpleType, isMarkedNullable, isError...) under the generated name its
// callers use, and androidx.fragment's view-state reading. Only the members type.annotations and
// app.loader.core call; types here are never flexible or nullable.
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
    @JvmStatic fun h(flexible: Any): TypeMarker? = flexible as? TypeMarker
    // The class a type's constructor names, its type parameters and a type's arguments; the stand-in types
    // name no class and carry no arguments
    @JvmStatic fun A0(type: TypeMarker): Any? = null
    @JvmStatic fun F(klass: Any): List<Any?> = emptyList()
    @JvmStatic fun w(type: TypeMarker): List<Any?> = emptyList()
    @JvmStatic fun e0(argument: app.types.TypeArgumentRef): Boolean = argument.isStarProjection
    @JvmStatic fun I(argument: app.types.TypeArgumentRef): types.AnnotatedType = argument.type

    // The state a fragment's view shows (SpecialEffectsController.Operation.State.asOperationState):
    // 2 visible, 3 gone, 4 invisible (a visible view with no opacity counts as invisible)
    @JvmStatic fun g(view: android.view.View?): Int = when {
        view == null -> 1
        view.alpha == 0f && view.visibility == android.view.View.VISIBLE -> 4
        view.visibility == android.view.View.VISIBLE -> 2
        view.visibility == android.view.View.INVISIBLE -> 4
        else -> 3
    }
}
