// Stand-in for kotlin-reflect's class descriptor implementation as scope.contributors takes it.
package classes

interface ClassDescriptorImpl : descriptors.ClassDescriptor
