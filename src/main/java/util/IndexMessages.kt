package util

/** Names and messages made of a text and a number. */
object IndexMessages {
    /** prefix followed by index, e.g. FCMJob3: the unique name of a queued push job. */
    @JvmStatic
    fun join(index: Int, prefix: String): String = prefix + index

    /** The parts' string forms one after another: " (", "5", ")" give " (5)". */
    @JvmStatic
    fun concat(vararg parts: Any?): String {
        val builder = StringBuilder()
        for (part in parts) builder.append(part)
        return builder.toString()
    }

    /** prefix, value, suffix in a builder the caller goes on appending to: "MessageList:" 7 ":". */
    @JvmStatic
    fun buildKey(value: Any?, prefix: String, suffix: String): StringBuilder =
        StringBuilder(prefix).append(value).append(suffix)

    /** "index: 5, size: 3" from the labels and numbers given. */
    @JvmStatic
    fun outOfBoundsMessage(index: Int, size: Int, indexLabel: String, sizeLabel: String): String =
        indexLabel + index + sizeLabel + size

    /** The name of a work state stored as its number (0 ENQUEUED ... 5 CANCELLED). */
    @JvmStatic
    fun stateName(state: Int): String = androidx.work.WorkInfo.State.values()[state].name
}
