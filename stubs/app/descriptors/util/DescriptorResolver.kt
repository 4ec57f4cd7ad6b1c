// Stand-in for kotlin-reflect's forced resolution of a classifier (DescriptorUtils.getClassDescriptorForType
// and the like): the stand-in descriptors are already whole, so nothing is left to resolve.
package app.descriptors.util

import app.descriptors.ClassifierDescriptor

object DescriptorResolver {
    @JvmStatic fun resolve(descriptor: ClassifierDescriptor): ClassifierDescriptor = descriptor
}
