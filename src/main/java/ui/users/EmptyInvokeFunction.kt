package ui.users

/**
 * Singleton no-op for places that need a () -> Unit.
 */
object EmptyInvokeFunction : () -> Unit {
    override fun invoke() {
    }
}
