package app.chat.async

/** The request flags that the page loads start from: none set. */
object BaseApiTask {
    const val DEFAULT_FLAGS = 0
}
