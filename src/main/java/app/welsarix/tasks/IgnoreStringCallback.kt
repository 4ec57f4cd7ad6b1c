/*
 * A String callback that ignores its argument and returns Unit.
 */
package app.welsarix.tasks

object IgnoreStringCallback : Function1<String, Unit> {
    override fun invoke(p1: String) = Unit
}
