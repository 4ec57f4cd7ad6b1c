// Stand-in for more of kotlin-reflect's descriptor kinds (kotlin.reflect.jvm.internal.impl.descriptors) that
// app.multi.DelegatingHelper's visitor and class-lookup kinds and app.lambdas.CaseLambda's reflection cases
// name; only the members they call.
package app.descriptors

import app.lookup.LookupLocation
import app.names.Name

interface ClassifierDescriptor : DeclarationAnnotations

interface FunctionDescriptor : CallableDescriptor

interface ConstructorDescriptor : FunctionDescriptor

interface VariableDescriptor : CallableDescriptor

interface PackageViewDescriptor : DeclarationAnnotations

interface TypeAliasDescriptor : ClassifierDescriptor

interface TypeParameterRef : ClassifierDescriptor

/** The classifiers a class declares inside it, looked up by name (a MemberScope's getContributedClassifier). */
interface ClassifierScope {
    fun getClassifier(name: Name, location: LookupLocation): ClassifierDescriptor?
}
