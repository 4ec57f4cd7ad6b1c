// Stand-in for library helpers that the tree reaches under one generated name:
// a library's static helpers under a generated name (Guava's Futures.getDone, as
// bundled inside Google Play services), called by TaskRunnable kind 0.
// kotlin-reflect's type-system context (TypeSystemCommonBackendContext: asFlexibleType,
// lowerBound, upperBound, asSimpleType, isMarkedNullable, isError...) under the generated name its
// callers use, and androidx.fragment's view-state reading. Only the members type.annotations and
// app.loader.core call; types here are never flexible or nullable.
package com.bumptech.glide

import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import markers.TypeMarker

object d_2 {
    /** The value of a finished future, waiting through interrupts; a failure is an ExecutionException. */
    @JvmStatic fun y(future: Future<*>): Any? {
        check(future.isDone) { "Future was expected to be done: $future" }
        var interrupted = false
        try {
            while (true) {
                try {
                    return future.get()
                } catch (e: InterruptedException) {
                    interrupted = true
                }
            }
        } finally {
            if (interrupted) Thread.currentThread().interrupt()
        }
    }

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

    // Kotlin's own class helpers (JvmClassMappingKt): a KClass's Java class, an annotation's KClass
    @JvmStatic fun z(klass: kotlin.reflect.KClass<*>): Class<*> = klass.java
    @JvmStatic fun u(annotation: Annotation): kotlin.reflect.KClass<out Annotation> = annotation.annotationClass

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
