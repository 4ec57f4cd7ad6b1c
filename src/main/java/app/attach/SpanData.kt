package app.attach

/**
 * One emoji of the smiley panel: the code typed for it (text, joined by spaces when inserted) and
 * the path of its picture. A section's own icon comes as a SpanData with an empty code.
 */
class SpanData(key: String, @JvmField val path: String) {
    @JvmField val text: List<String> = if (key.isEmpty()) emptyList() else listOf(key)
}
