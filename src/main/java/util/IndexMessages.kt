package util

/** Names and messages made of a text and a number. */
object IndexMessages {
    /** prefix followed by index, e.g. FCMJob3: the unique name of a queued push job. */
    @JvmStatic
    fun join(index: Int, prefix: String): String = prefix + index
}
