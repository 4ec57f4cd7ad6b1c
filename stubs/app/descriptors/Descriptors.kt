// Stand-in for kotlin-reflect's descriptor model (kotlin.reflect.jvm.internal.impl.descriptors) under the
// renamed types that app.descriptors.impl, app.reflect2 and app.types use; their members differ from the
// real ones, so they cannot be the real classes. Only the members those files call.
package app.descriptors

import app.descriptors.types.KotlinType

// A declaration (DeclarationDescriptor)
interface DeclarationAnnotations

interface MemberDescriptor : DeclarationAnnotations

interface CallableDescriptor : DeclarationAnnotations

// A class whose value representation InlineClassUtils inspects (ClassDescriptor.valueClassRepresentation)
interface PropertyDescriptor : DeclarationAnnotations {
    val value: Any?
}

// An inline class's underlying property: its name and type (InlineClassRepresentation)
class InlineClassValue<T>(@JvmField val name: Any?, @JvmField val type: T)

// A multi-field value class representation
class PrimitiveValue

// A variable that may back an inline class (VariableDescriptor)
interface BackingFieldDescriptor : DeclarationAnnotations {
    val extensionReceiver: Any?
    val containingDeclaration: Any?
    val name: Any?
}

interface ClassDescriptor : DeclarationAnnotations {
    val defaultType: app.typesystem.KotlinType
    // The overridden members set on a member (setOverriddenDescriptors); this model keeps none.
    fun addAll(members: Collection<*>) {}
}

interface ModuleDescriptor : DeclarationAnnotations

interface PackageFragmentDescriptor : DeclarationAnnotations {
    fun <R, D> accept(visitor: DeclarationVisitor<R, D>, data: D): R
    fun getModule(): ModuleDescriptor
    fun getSource(): SourceElement
}

interface DeclarationVisitor<R, D> {
    fun visitPackageFragmentDescriptor(descriptor: PackageFragmentDescriptor, data: D): R
}

class Annotations private constructor() {
    companion object {
        @JvmField val EMPTY = Annotations()
    }
}

class SourceElement private constructor() {
    companion object {
        @JvmField val NO_SOURCE = SourceElement()
    }
}

// A dotted name; parent drops its last segment
class FqName(private val text: String) {
    fun parent() = FqName(text.substringBeforeLast('.', ""))
    override fun toString() = text
}

class Name(private val text: String) {
    override fun toString() = text
}
