/*
 * Fans each scope-member query out to every entry of ContributorRegistry.contributors in registry
 * order. The collect and generate methods pass one shared result container to each contributor,
 * which adds to it in turn. The name getters build one new list per call and merge each
 * contributor's names into it through CollectionOps.addAll. With no contributors, the collect and
 * generate methods change nothing and the getters return empty lists.
 */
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

    override fun collectFunctions(
        c: InferenceContext,
        thisDescriptor: ClassDescriptor,
        result: ArrayList<Any>,
    ) {
        // Every entry in ContributorRegistry.contributors must be a ScopeMemberContributor. Any
        // other type makes this cast throw ClassCastException.
        for (contributor in ContributorRegistry.contributors) {
            (contributor as ScopeMemberContributor).collectFunctions(c, thisDescriptor, result)
        }
    }

    /**
     * Unlike the other queries, context and descriptor are untyped here and passed through
     * unchanged.
     */
    override fun generateNestedClass(
        c: Any?,
        thisDescriptor: Any?,
        name: Name,
        result: MutableList<Any?>,
    ) {
        for (contributor in ContributorRegistry.contributors) {
            (contributor as ScopeMemberContributor).generateNestedClass(c, thisDescriptor, name, result)
        }
    }

    /**
     * Earlier contributors' results are already in result when later ones run, so a later
     * contributor sees them.
     */
    override fun collectFunctionsByName(
        c: InferenceContext,
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: ArrayList<Any>,
    ) {
        for (contributor in ContributorRegistry.contributors) {
            (contributor as ScopeMemberContributor).collectFunctionsByName(c, thisDescriptor, name, result)
        }
    }

    override fun collectPropertiesByName(
        c: InferenceContext,
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: PropertyCollection,
    ) {
        for (contributor in ContributorRegistry.contributors) {
            (contributor as ScopeMemberContributor).collectPropertiesByName(c, thisDescriptor, name, result)
        }
    }

    override fun collectClassFunctionsByName(
        c: InferenceContext,
        thisDescriptor: ClassDescriptorImpl,
        name: Name,
        result: ArrayList<Any>,
    ) {
        for (contributor in ContributorRegistry.contributors) {
            (contributor as ScopeMemberContributor).collectClassFunctionsByName(c, thisDescriptor, name, result)
        }
    }

    /**
     * Each call returns a fresh list, so callers may change it without affecting later calls.
     */
    override fun getFunctionNames(
        c: InferenceContext,
        thisDescriptor: ClassDescriptor,
    ): ArrayList<Name> {
        val names = ArrayList<Name>()
        for (contributor in ContributorRegistry.contributors) {
            CollectionOps.addAll(names, (contributor as ScopeMemberContributor).getFunctionNames(c, thisDescriptor))
        }
        return names
    }

    override fun getPropertyNames(
        c: InferenceContext,
        thisDescriptor: ClassDescriptor,
    ): ArrayList<Name> {
        val names = ArrayList<Name>()
        for (contributor in ContributorRegistry.contributors) {
            CollectionOps.addAll(names, (contributor as ScopeMemberContributor).getPropertyNames(c, thisDescriptor))
        }
        return names
    }

    /**
     * Takes a ClassDescriptorImpl like collectClassFunctionsByName, while the other queries accept
     * any ClassDescriptor.
     */
    override fun getClassifierNames(
        c: InferenceContext,
        thisDescriptor: ClassDescriptorImpl,
    ): ArrayList<Name> {
        val names = ArrayList<Name>()
        for (contributor in ContributorRegistry.contributors) {
            CollectionOps.addAll(names, (contributor as ScopeMemberContributor).getClassifierNames(c, thisDescriptor))
        }
        return names
    }
}
