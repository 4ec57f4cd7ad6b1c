// Stand-in for kotlin-reflect's KDeclarationContainerImpl and its callable implementations (KFunctionImpl,
// KProperty0/1/2Impl, KMutableProperty0/1/2Impl) that app.multi.DelegatingHelper's kind 24 creates for a
// descriptor; each holds its container and descriptor.
package app.reflect

import app.descriptors.FunctionDescriptor
import app.descriptors.PropertyDescriptor

interface DeclarationContainer

open class PropertyImpl0(@JvmField val container: DeclarationContainer, @JvmField val descriptor: PropertyDescriptor)
open class PropertyImpl1(@JvmField val container: DeclarationContainer, @JvmField val descriptor: PropertyDescriptor)
open class PropertyImpl2(@JvmField val container: DeclarationContainer, @JvmField val descriptor: PropertyDescriptor)
class MutablePropertyImpl0(container: DeclarationContainer, descriptor: PropertyDescriptor) : PropertyImpl0(container, descriptor)
class MutablePropertyImpl1(container: DeclarationContainer, descriptor: PropertyDescriptor) : PropertyImpl1(container, descriptor)
class MutablePropertyImpl2(container: DeclarationContainer, descriptor: PropertyDescriptor) : PropertyImpl2(container, descriptor)

class FunctionImpl(@JvmField val container: DeclarationContainer, @JvmField val descriptor: FunctionDescriptor)
