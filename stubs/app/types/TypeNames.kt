// Stand-in for kotlin-reflect's type model (KotlinType, TypeConstructor, SimpleType) under the names
// app.reflect2 and app.types use.
package app.types

import app.descriptors.DeclarationAnnotations

interface ClassDescriptorRef

interface KotlinType {
    val constructor: TypeConstructorRef
}

interface TypeConstructorRef {
    val declarationDescriptor: DeclarationAnnotations?
}

// Something that has a default type (ClassifierDescriptor)
interface TypeHolder {
    val defaultType: app.typesystem.KotlinType
}
