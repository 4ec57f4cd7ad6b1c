// Stand-in for the kotlin-reflect lookup that app.holder.MultiRoleHolder's supertype-graph kind hands each
// supertype's class to.
package resolution

import descriptors.ClassDescriptor
import resolved.ResolvedClass

fun interface SupertypeResolver {
    fun resolve(descriptor: ClassDescriptor): ResolvedClass?
}
