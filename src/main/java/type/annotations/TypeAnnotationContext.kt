/*
 * Carries the inputs for working out type annotations, and offers static helpers that read
 * nullability from types and from type parameter bounds. getTypeAnnotations resolves a type's
 * annotations against the container's qualifiers, wraps the result in a TypeEntry, and flattens
 * that entry and its descendants into a list through collectRecursively. The fields are untyped
 * because the two constructors fill them with different kinds of values.
 */
package type.annotations

import android.content.Context
import callbacks.Callback
import app.lambdas.CaseLambda
import components.Components
import containers.ContainerContext
import descriptors.ClassDescriptor
import descriptors.TypeParameterDescriptor
import jvm.ChatMessageRange
import lookup.ClassDescriptorFactory
import markers.TypeMarker
import names.QualifiedName
import nullability.Nullability
import nullability.NullabilityInfo
import nullability.TypeEntry
import qualifiers.QualifierDefaults
import sources.AnnotationSource
import types.AnnotatedType
import types.ConcreteType
import types.TypeUtils

class TypeAnnotationContext {
    val annotation: Any?
    val isNullable: Boolean
    /**
     * Holds a ContainerContext from the first constructor and a name from the second;
     * getTypeAnnotations casts it to ContainerContext, so it works only on objects built with the
     * first constructor.
     */
    val context: Any?
    val defaultQualifiers: Any?
    val isFlexible: Boolean

    // Where the annotated type stands (a qualifierutils.QualifierKind, such as type parameter bounds);
    // null when the context does not say.
    var kind: Any? = null

    constructor(
        annotation: AnnotationSource?,
        isNullable: Boolean,
        containerContext: ContainerContext,
        defaultQualifiers: QualifierDefaults?,
        isFlexible: Boolean
    ) {
        this.annotation = annotation
        this.isNullable = isNullable
        context = containerContext
        this.defaultQualifiers = defaultQualifiers
        this.isFlexible = isFlexible
    }

    // Stores an Android context, a name and a callback in the same fields
    constructor(context: Context, name: String?, callback: Callback?, isNullable: Boolean, isFlexible: Boolean) {
        annotation = context
        this.context = name
        defaultQualifiers = callback
        this.isNullable = isNullable
        this.isFlexible = isFlexible
    }

    fun getTypeAnnotations(type: TypeMarker): ArrayList<Any?> {
        val containerContext = context as ContainerContext
        val qualifiers = containerContext.qualifiers
        val resolved =
            (containerContext.components as Components).annotationResolver.resolve(qualifiers, (type as AnnotatedType).annotations)
        val entry = TypeEntry(
            type,
            resolved,
            null
        )
        // The lambda supplies each node's children; the list starts with room for one because the
        // root entry is always added first.
        val childrenOf = CaseLambda(17, this)
        val arrayList: ArrayList<Any?> = ArrayList(1)
        collectRecursively(entry, arrayList, childrenOf)
        return arrayList
    }

    companion object {
        /**
         * Returns the classifier's qualified name only when the classifier is a ClassDescriptor,
         * otherwise null.
         */
        @JvmStatic
        fun getTypeAnnotationDescriptor(type: ConcreteType): QualifiedName? {
            return type.typeConstructor().classifier().let {
                if (it is ClassDescriptor) ClassDescriptorFactory.nameOf(it) else null
            }
        }

        /**
         * NULLABLE when the first Z test holds, NOT_NULL when the second fails, and null when
         * neither decides. Each test maps f(type) through k0 or C0 and falls back to i(type) when
         * either step yields null; i(type) must then be non-null.
         */
        @JvmStatic
        fun getNullabilityForType(type: TypeMarker): Nullability? {
            return if (com.bumptech.glide.d_2.Z(
                    com.bumptech.glide.d_2.f(type)?.let { com.bumptech.glide.d_2.k0(it) }
                    ?: com.bumptech.glide.d_2.i(type)!!)) {
                Nullability.NULLABLE
            } else if (!com.bumptech.glide.d_2.Z(
                    com.bumptech.glide.d_2.f(type)?.let { com.bumptech.glide.d_2.C0(it) }
                    ?: com.bumptech.glide.d_2.i(type)!!)) {
                Nullability.NOT_NULL
            } else {
                null
            }
        }

        /**
         * Returns null for descriptors that are not ChatMessageRange, and when every upper bound
         * passes U, which includes an empty bound list.
         */
        @JvmStatic
        fun extractUpperBoundNullability(descriptor: TypeParameterDescriptor): NullabilityInfo? {
            if (descriptor !is ChatMessageRange) return null
            val upperBounds = descriptor.upperBounds
            if (upperBounds.all {
                    com.bumptech.glide.d_2.U(it)
                }) return null
            // Without a bound of known nullability, fall back to the replacement types of the bounds
            val list: List<TypeMarker> =
                if (!upperBounds.any {
                        getNullabilityForType(it) != null
                    }) {
                    val list2 = upperBounds.mapNotNull {
                        TypeUtils.replacement(it as AnnotatedType)
                    }
                    // When no bound yields a replacement type, nothing can be said about
                    // nullability.
                    if (list2.isEmpty()) {
                        return null
                    }
                    list2
                } else {
                    upperBounds
                }
            // NULLABLE only when every bound in the chosen list passes b0; the flag is true
            // exactly when replacement types were used instead of the declared bounds.
            return NullabilityInfo(
                if (!list.any {
                        !com.bumptech.glide.d_2.b0(it)
                    }) {
                    Nullability.NULLABLE
                } else {
                    Nullability.NOT_NULL
                }, list !== upperBounds
            )
        }

        /**
         * Adds o before its children, which gives a depth-first pre-order list; a null child
         * iterable ends that branch, and children that lead back to an ancestor would recurse
         * without end.
         */
        @JvmStatic
        fun collectRecursively(o: Any?, list: ArrayList<Any?>, childrenOf: CaseLambda) {
            list.add(o)
            (childrenOf.invoke(o) as Iterable<*>?)?.let {
                for (child in it) {
                    collectRecursively(child, list, childrenOf)
                }
            }
        }
    }
}
