package app.handlers

/** What is done with an id a request returns, once ResponseCallback kind 10 has stored it in ChatApi. */
object IdHandler {
    // By default the stored id is all that is kept
    @JvmField
    val DEFAULT: (String) -> Unit = {}
}
