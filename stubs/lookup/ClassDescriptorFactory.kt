// Stand-in for kotlin-reflect's DescriptorUtils.getFqNameSafe under the name type.annotations calls.
package lookup

import descriptors.ClassDescriptor
import names.QualifiedName

object ClassDescriptorFactory {
    @JvmStatic fun nameOf(descriptor: ClassDescriptor) = QualifiedName(descriptor.toString())
}
