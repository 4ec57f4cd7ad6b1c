// Stand-in for kotlin-reflect's lazy Java descriptors (LazyJavaClassDescriptor, LazyJavaClassMemberScope,
// ClassDeclaredMemberIndex, LazyJavaTypeParameterResolver, LazyJavaTypeParameterDescriptor and the resolution
// context) under the names app.lambdas.CaseLambda's cases 12-14 use; each holds what it was made from.
package app.descriptors.java

import app.reflect.JavaTypeParameter

/** The members of a Java class that a filter lets through. */
class DeclaredMemberIndex(@JvmField val owner: Any?, @JvmField val filter: Function1<Any?, Any?>)

/** A Java class as a descriptor: its resolution context, its Java class and owner. */
class JavaClassDescriptor(
    @JvmField val dao: Any?,
    @JvmField val classOrPackage: Any?,
    @JvmField val additionalSupertype: Any?,
    @JvmField val ownerType: Any?,
)

class JavaClassMemberScope(
    @JvmField val context: Any?,
    @JvmField val ownerDescriptor: JavaClassDescriptor,
    @JvmField val javaClass: Any?,
    @JvmField val skipRefinement: Boolean,
    @JvmField val mainScope: Any?,
)

/** The resolution context: its components and the lazy type parameter resolver. */
class ResolverContext(@JvmField val components: Any?, @JvmField val lazy: Any?)

/** A context made for a class's children (LazyJavaResolverContext). */
class LazyResolverContext(@JvmField val components: Any?, @JvmField val containingDeclaration: Any?, @JvmField val typeParameterResolver: Any?)

/** Annotations as a resolver carries them. */
class AnnotationsHolder(@JvmField val annotations: Any?)

/** Type parameters of a declaration by their Java form, numbered from offset. */
class TypeParameterResolver<T>(
    @JvmField val context: ResolverContext,
    @JvmField val indices: Map<JavaTypeParameter, Int>,
    @JvmField val offset: Int,
    @JvmField val annotations: AnnotationsHolder,
)

class LazyTypeParameter(@JvmField val context: Any?, @JvmField val javaTypeParameter: JavaTypeParameter, @JvmField val index: Int, @JvmField val owner: Any?)
