// Stand-in for kotlin-reflect's DeclarationDescriptorVisitor callbacks under the names that
// app.multi.DelegatingHelper's descriptor kinds override (its CreateCallableVisitor and empty-bodied visitors).
package app.typing

import app.descriptors.ClassDescriptor
import app.descriptors.ConstructorDescriptor
import app.descriptors.DeclarationVisitor
import app.descriptors.FunctionDescriptor
import app.descriptors.PackageFragmentDescriptor
import app.descriptors.PackageViewDescriptor
import app.descriptors.PropertyDescriptor
import app.descriptors.TypeAliasDescriptor
import app.descriptors.VariableDescriptor
import app.descriptors.impl.PropertyGetterDescriptorImpl
import app.descriptors.impl.PropertySetterDescriptorImpl
import app.descriptors.impl.TypeParameterDescriptorImpl
import app.descriptors.impl.ValueParameterRef
import app.modules.ModuleNode

interface TypeVisitor : DeclarationVisitor<Any?, Any?> {
    fun createPropertyAccessor(descriptor: PropertyDescriptor, data: Any?): Any?
    fun visitPropertyDescriptor(descriptor: FunctionDescriptor, data: Any?): Any?
    fun visitFunctionDescriptor(descriptor: PropertyGetterDescriptorImpl, data: Any?): Any?
    fun visitConstructorDescriptor(descriptor: PropertySetterDescriptorImpl, data: Any?): Any?
    fun visitClassDescriptor(descriptor: ConstructorDescriptor, data: Any?): Any?
    fun visitClassNull(descriptor: ClassDescriptor, data: Any?): Any?
    fun visitTypeAliasDescriptor(descriptor: TypeAliasDescriptor, data: Any?): Any?
    fun visitTypeAliasNull(descriptor: PackageViewDescriptor, data: Any?): Any?
    fun visitTypeParameterNull(descriptor: TypeParameterDescriptorImpl, data: Any?): Any?
    fun visitTypeParameterDescriptor(descriptor: ModuleNode, data: Any?): Any?
    fun visitPropertyGetterNull(descriptor: VariableDescriptor, data: Any?): Any?
    fun visitValueParameter(descriptor: ValueParameterRef, data: Any?): Any?
    fun visitPackageFragmentNull(descriptor: PackageFragmentDescriptor, data: Any?): Any?

    // A package fragment is visited through the kind's own callback for it
    override fun visitPackageFragmentDescriptor(descriptor: PackageFragmentDescriptor, data: Any?): Any? =
        visitPackageFragmentNull(descriptor, data)
}
