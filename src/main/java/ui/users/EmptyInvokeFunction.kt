package ui.users

/**
 * Singleton no-op for places that need a () -> Unit.
 */
object EmptyInvokeFunction : () -> Unit {
    // The object itself, under the name CaseLambda passes it by
    @JvmStatic
    val instance: EmptyInvokeFunction
        get() = this

    override fun invoke() {
    }
}
