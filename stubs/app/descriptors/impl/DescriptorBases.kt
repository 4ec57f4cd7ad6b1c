// Stand-in for kotlin-reflect's descriptor base classes (DeclarationDescriptorNonRootImpl,
// ValueParameterDescriptorImpl, PropertyGetterDescriptor, ClassDescriptorImpl) under the names
// app.descriptors.impl and app.reflect2 use.
package app.descriptors.impl

import app.descriptors.Annotations
import app.descriptors.BackingFieldDescriptor
import app.descriptors.CallableDescriptor
import app.descriptors.ClassDescriptor
import app.descriptors.FqName
import app.descriptors.MemberDescriptor
import app.descriptors.Name
import app.descriptors.SourceElement
import app.descriptors.types.KotlinType

abstract class PackageFragmentBase(
    private val module: Any,
    private val annotations: Annotations,
    private val parent: FqName,
    private val source: SourceElement
) {
    open fun getModule(): Any = module
    open fun getSource(): SourceElement = source
}

open class ValueParameterRef(
    private val containingDeclaration: CallableDescriptor,
    private val original: ValueParameterRef?,
    val index: Int,
    private val annotations: Annotations,
    private val name: Name,
    private val outType: KotlinType,
    private val declaresDefaultValue: Boolean,
    private val isCrossinline: Boolean,
    private val isNoinline: Boolean,
    private val varargElementType: KotlinType?,
    private val source: SourceElement
) {
    fun getAnnotations() = annotations
    fun getType() = outType
    /**
     * This stub returns the stored flag as given, while kotlin-reflect's
     * ValueParameterDescriptorImpl also requires its containing declaration's kind to be real
     * before it reports a default value.
     */
    fun declaresDefaultValue() = declaresDefaultValue
    fun isCrossinline() = isCrossinline
    fun isNoinline() = isNoinline
    fun getVarargElementType() = varargElementType

    open fun copy(newOwner: CallableDescriptor, newName: Name, newIndex: Int): ValueParameterRef =
        ValueParameterRef(newOwner, null, newIndex, annotations, newName, outType, declaresDefaultValue,
            isCrossinline, isNoinline, varargElementType, SourceElement.NO_SOURCE)
}

// A property accessor and the property it belongs to
interface AccessorDescriptor : MemberDescriptor {
    val correspondingProperty: BackingFieldDescriptor
}

abstract class ClassDescriptorImpl : ClassDescriptor
