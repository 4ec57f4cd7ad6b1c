// Stand-ins for kotlin-reflect's lazy Java resolution under invented names, with what
// app.chats.async.DispatchLambda kinds 19-21 and 23 call: the resolver context (JavaResolverContext, whose
// components are a resolver.ResolverContext), a class's member scope (MemberScopeResolver), a class
// found by name (ResolverFrame), a package's class request (ClassRequest), the lookup results and a
// constant annotation argument (ConstantValue).
package lazyjava

import lookup.LookupResult
import names.Name
import reflectjava.JavaClassWrapper

open class JavaResolverContext(@JvmField val components: Any?)

/** A Java class's member scope: the names it has and the class it belongs to (scope). */
open class MemberScopeResolver(
    @JvmField val scope: Any?,
    @JvmField val nestedClassNames: Function0<*>,
    @JvmField val extraNames: Function0<*>,
    @JvmField val classMap: Function0<*>
) {
    @JvmField
    val members = HashMap<Any?, List<Any?>>()

    @JvmField
    val extras = HashMap<Any?, List<Any?>>()

    companion object {
        @JvmStatic
        fun classMembers(scope: MemberScopeResolver, name: Any?): Collection<Any?> = scope.members[name] ?: emptyList()

        @JvmStatic
        fun extraMembers(scope: MemberScopeResolver, name: Any?): Collection<Any?> = scope.extras[name] ?: emptyList()
    }
}

/** The enum entry names of a scope, computed when first asked (kind 2). */
class MemberScopeLambda(@JvmField val scope: MemberScopeResolver, @JvmField val kind: Int) : () -> Any? {
    override fun invoke(): Any? = scope.classMap.invoke()
}

/** A class resolved from its Java class, inside owner. */
open class ResolverFrame(
    @JvmField val context: Any?, @JvmField val owner: Any?, @JvmField val jClass: JavaClassWrapper, @JvmField val outer: Any?
)

open class ClassRequest(@JvmField val name: Name, @JvmField val jClass: JavaClassWrapper?)

open class ResolverResults : LookupResult {
    companion object {
        @JvmField
        val NOT_FOUND = ResolverResults()
    }
}

class ResultValue(@JvmField val descriptor: Any?) : LookupResult

class SyntheticClassResult private constructor() : LookupResult {
    companion object {
        @JvmField
        val INSTANCE = SyntheticClassResult()
    }
}

/** A constant annotation argument; marked when it stands for the annotation's own marker. */
open class ConstantValue(@JvmField val marked: Boolean) : annotated.KotlinAnnotation
