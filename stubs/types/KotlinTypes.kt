// Stand-in for kotlin-reflect's KotlinType and TypeConstructor as app.holder.MultiRoleHolder's supertype-graph
// kind walks them: a type's constructor, its classifier and its supertypes. app.chats.async.DispatchLambda
// kind 23 reads the same under the names typeConstructor() and declarationDescriptor().
package types

import descriptors.ClassifierDescriptor

interface TypeConstructor {
    val supertypes: Collection<KotlinType>
    fun getDeclarationDescriptor(): ClassifierDescriptor?
    fun declarationDescriptor(): ClassifierDescriptor? = getDeclarationDescriptor()
}

interface KotlinType {
    fun getConstructor(): TypeConstructor
    fun typeConstructor(): TypeConstructor = getConstructor()
}
