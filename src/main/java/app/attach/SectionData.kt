package app.attach

/**
 * One page of the smiley panel: its name, its emojis in order, and the emoji whose picture is the
 * page's tab title.
 */
class SectionData(@JvmField val name: String, @JvmField val spans: List<SpanData>, @JvmField val header: SpanData)
