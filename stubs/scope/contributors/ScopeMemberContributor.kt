// Stand-in for kotlin-reflect's SyntheticJavaPartsProvider interface that CompositeScopeContributor implements.
package scope.contributors

import classes.ClassDescriptorImpl
import descriptors.ClassDescriptor
import inference.InferenceContext
import names.Name
import properties.PropertyCollection
import java.util.ArrayList

/** One source of synthetic members; the composite hands each call on to the registered ones. */
interface ScopeMemberContributor {
    fun collectFunctions(c: InferenceContext, thisDescriptor: ClassDescriptor, result: ArrayList<Any>)

    fun generateNestedClass(c: Any?, thisDescriptor: Any?, name: Name, result: MutableList<Any?>)

    fun collectFunctionsByName(c: InferenceContext, thisDescriptor: ClassDescriptor, name: Name, result: ArrayList<Any>)

    fun collectPropertiesByName(c: InferenceContext, thisDescriptor: ClassDescriptor, name: Name, result: PropertyCollection)

    fun collectClassFunctionsByName(c: InferenceContext, thisDescriptor: ClassDescriptorImpl, name: Name, result: ArrayList<Any>)

    fun getFunctionNames(c: InferenceContext, thisDescriptor: ClassDescriptor): ArrayList<Name>

    fun getPropertyNames(c: InferenceContext, thisDescriptor: ClassDescriptor): ArrayList<Name>

    fun getClassifierNames(c: InferenceContext, thisDescriptor: ClassDescriptorImpl): ArrayList<Name>
}
