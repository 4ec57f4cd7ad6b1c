// Stand-in for kotlin-reflect's KotlinType and TypeConstructor as app.holder.MultiRoleHolder's supertype-graph
// kind walks them: a type's constructor, its classifier and its supertypes.
package types

import descriptors.ClassifierDescriptor

interface TypeConstructor {
    val supertypes: Collection<KotlinType>
    fun getDeclarationDescriptor(): ClassifierDescriptor?
}

interface KotlinType {
    fun getConstructor(): TypeConstructor
}
