// Stand-in for kotlin-reflect's descriptors (kotlin.reflect.jvm.internal.impl.descriptors) under the
// package and names that special.signatures, type.annotations and scope.contributors use.
package descriptors

interface FunctionDescriptor {
    val valueParameters: List<Any?>
    val returnType: Any?
}

interface ClassDescriptor : ClassifierDescriptor

interface TypeParameterDescriptor
