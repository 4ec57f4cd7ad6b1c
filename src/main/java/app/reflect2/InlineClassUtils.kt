/*
 * Checks whether declarations, types and members stand for an inline class representation. The
 * test in every case is whether a PropertyDescriptor's value is an InlineClassValue. Type checks
 * reach the descriptor through the type constructor's declarationDescriptor, and member checks go
 * through an accessor's corresponding property.
 */
package app.reflect2

import app.descriptors.BackingFieldDescriptor
import app.descriptors.DeclarationAnnotations
import app.descriptors.InlineClassValue
import app.descriptors.MemberDescriptor
import app.descriptors.PrimitiveValue
import app.descriptors.PropertyDescriptor
import app.descriptors.impl.AccessorDescriptor
import app.names.FqName
import app.names.FqNameRegistry
import app.types.ClassDescriptorRef
import app.types.KotlinType

public object InlineClassUtils {
    private val JVM_INLINE_ANNOTATION_ID = FqNameRegistry.of(FqName("kotlin.jvm.JvmInline"))

    /**
     * Returns true if the declaration has an inline class representation.
     */
    @JvmStatic
    public fun isInlineClassDescriptor(descriptor: DeclarationAnnotations): Boolean {
        return descriptor is PropertyDescriptor && descriptor.value is InlineClassValue<*>
    }

    @JvmStatic
    public fun hasInlineClassReturnType(type: KotlinType): Boolean =
        type.constructor.declarationDescriptor?.let(InlineClassUtils::isInlineClassDescriptor) ?: false

    @JvmStatic
    public fun isInlineClassBacking(variable: BackingFieldDescriptor): Boolean {
        // Extension properties never count as inline class backing.
        if (variable.extensionReceiver != null) return false
        val container = variable.containingDeclaration
        val representation = (container as? PropertyDescriptor)?.value
        // The variable matches only when its container is a PropertyDescriptor whose
        // InlineClassValue has the same name; any other container gives null, which does not equal
        // a non-null name.
        return (representation as? InlineClassValue<*>)?.name == variable.name
    }

    @JvmStatic
    public fun isInlineClassMember(member: MemberDescriptor): Boolean =
        member is AccessorDescriptor &&
                isInlineClassBacking((member.correspondingProperty))

    @JvmStatic
    public fun isInlineOrPrimitive(descriptor: DeclarationAnnotations): Boolean {
        // Besides inline class values, a PropertyDescriptor holding a PrimitiveValue also passes.
        return isInlineClassDescriptor(descriptor) || (descriptor is PropertyDescriptor && descriptor.value is PrimitiveValue)
    }

    @JvmStatic
    public fun getInlineClassUnderlyingType(type: KotlinType): ClassDescriptorRef? {
        // Returns null when the type has no declaration descriptor, the descriptor is not a
        // PropertyDescriptor, or its value is not an InlineClassValue.
        return type.constructor.declarationDescriptor?.let { descriptor ->
            ((descriptor as? PropertyDescriptor)?.value as? InlineClassValue<*>)?.type as ClassDescriptorRef?
        }
    }
}
