/*
 * Wraps a class descriptor as a TypeHolder whose default type is the descriptor's. Two wrappers
 * are equal and hash alike exactly when their descriptors are, and they print as Class{type}.
 */
package app.types

import app.descriptors.ClassDescriptor
import app.descriptors.impl.ClassDescriptorImpl
import app.typesystem.KotlinType

class ClassDescriptorWrapper(classDescriptor: ClassDescriptorImpl) :
    TypeHolder {

    val classDescriptor: ClassDescriptor = classDescriptor

    override val defaultType: KotlinType
        get() = classDescriptor.defaultType

    override fun equals(other: Any?) = classDescriptor == (other as? ClassDescriptorWrapper)?.classDescriptor

    override fun hashCode() = classDescriptor.hashCode()

    override fun toString() = "Class{${classDescriptor.defaultType}}"

}
