// Stand-in for kotlin-reflect's accessor and type-parameter descriptor implementations that
// app.multi.DelegatingHelper's visitor kinds take.
package app.descriptors.impl

import app.descriptors.FunctionDescriptor
import app.descriptors.TypeParameterRef

abstract class PropertyGetterDescriptorImpl : FunctionDescriptor

abstract class PropertySetterDescriptorImpl : FunctionDescriptor

abstract class TypeParameterDescriptorImpl : TypeParameterRef
