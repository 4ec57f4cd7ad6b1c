package app.chat.moderation

/**
 * One choice of a ban form's time selector: the value sent with the ban and the title shown.
 */
class SelectorOption(
    @JvmField val value: Int,
    @JvmField val title: String
) {
    override fun toString(): String = title
}
