/*
 * A single shared function that accepts a String and ignores it, for callers that need a no-op
 * String callback.
 */
package app.image

object IgnoringStringConsumer : Function1<String, Unit> {
    override fun invoke(it: String) {}
}
