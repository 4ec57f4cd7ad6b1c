package scope.contributors

import app.collections.CollectionOps
import app.collections.ContributorRegistry
import classes.ClassDescriptorImpl
import descriptors.ClassDescriptor
import inference.InferenceContext
import names.Name
import properties.PropertyCollection
import java.util.ArrayList

/**
 * Composite that delegates to all registered contributors.
 */
class CompositeScopeContributor : ScopeMemberContributor {

    /**
     * Each method fans out to every registered contributor in registry order. Results are appended
     * into the caller's collection, which is not cleared first.
     */
    fun collectFunctions(
        c: InferenceContext,
        thisDescriptor: ClassDescriptor,
        result: ArrayList<Any>,
    ) {
        // Every entry in ContributorRegistry.contributors must be a CompositeScopeContributor. Any
        // other type makes this cast throw ClassCastException.
        for (contributor in ContributorRegistry.contributors) {
            (contributor as CompositeScopeContributor).collectFunctions(c, thisDescriptor, result)
        }
    }

    fun generateNestedClass(
        c: Any?,
        thisDescriptor: Any?,
        name: Name,
        result: MutableList<Any?>,
    ) {
        for (contributor in ContributorRegistry.contributors) {
            (contributor as CompositeScopeContributor).generateNestedClass(c, thisDescriptor, name, result)
        }
    }

    fun collectFunctionsByName(
        c: InferenceContext,
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: ArrayList<Any>,
    ) {
        for (contributor in ContributorRegistry.contributors) {
            (contributor as CompositeScopeContributor).collectFunctionsByName(c, thisDescriptor, name, result)
        }
    }

    fun collectPropertiesByName(
        c: InferenceContext,
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: PropertyCollection,
    ) {
        for (contributor in ContributorRegistry.contributors) {
            (contributor as CompositeScopeContributor).collectPropertiesByName(c, thisDescriptor, name, result)
        }
    }

    fun collectClassFunctionsByName(
        c: InferenceContext,
        thisDescriptor: ClassDescriptorImpl,
        name: Name,
        result: ArrayList<Any>,
    ) {
        for (contributor in ContributorRegistry.contributors) {
            (contributor as CompositeScopeContributor).collectClassFunctionsByName(c, thisDescriptor, name, result)
        }
    }

    fun getFunctionNames(
        c: InferenceContext,
        thisDescriptor: ClassDescriptor,
    ): ArrayList<Name> {
        // Each call builds a new list owned by the caller, with names in registry order. If no
        // contributors are registered, the list comes back empty.
        val names = ArrayList<Name>()
        for (contributor in ContributorRegistry.contributors) {
            CollectionOps.addAll(names, (contributor as CompositeScopeContributor).getFunctionNames(c, thisDescriptor))
        }
        return names
    }

    fun getPropertyNames(
        c: InferenceContext,
        thisDescriptor: ClassDescriptor,
    ): ArrayList<Name> {
        val names = ArrayList<Name>()
        for (contributor in ContributorRegistry.contributors) {
            CollectionOps.addAll(names, (contributor as CompositeScopeContributor).getPropertyNames(c, thisDescriptor))
        }
        return names
    }

    fun getClassifierNames(
        c: InferenceContext,
        thisDescriptor: ClassDescriptorImpl,
    ): ArrayList<Name> {
        val names = ArrayList<Name>()
        for (contributor in ContributorRegistry.contributors) {
            CollectionOps.addAll(names, (contributor as CompositeScopeContributor).getClassifierNames(c, thisDescriptor))
        }
        return names
    }
}
