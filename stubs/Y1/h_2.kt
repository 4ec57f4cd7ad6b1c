// Stand-in for the Kotlin standard library's ResultKt.throwOnFailure under its generated name, as the
// coroutine bodies in A8 call it on the value they are resumed with.
package Y1

object h_2 {
    // A resumed value that carries a failure (kotlin.Result's failure box) rethrows its exception
    @JvmStatic fun H(result: Any?) {
        if (result != null && result.javaClass.name == "kotlin.Result\$Failure") {
            throw result.javaClass.getDeclaredField("exception").apply { isAccessible = true }.get(result) as Throwable
        }
    }

    // kotlin-reflect's packageFragments(provider, name): the fragments a provider (a function of the
    // package name) has for a package.
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun A(provider: Any?, name: Any?): List<Any?> = (provider as? (Any?) -> List<Any?>)?.invoke(name) ?: emptyList()
}
