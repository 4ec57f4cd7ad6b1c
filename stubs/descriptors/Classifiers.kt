// Stand-in for kotlin-reflect's ClassifierDescriptor (app.holder.MultiRoleHolder's supertype-graph kind).
package descriptors

import types.TypeConstructor

interface ClassifierDescriptor {
    val typeConstructor: TypeConstructor
    fun getOriginal(): ClassifierDescriptor?
}
