package app.filepage

/**
 * A picture or video attachment as a grid tile shows it: its tile image, size, description,
 * counters, and whether it is hidden or for adults.
 */
interface AttachmentItem {
    val tileLink: String
    val width: Int
    val height: Int
    val descr: String?
    val likesCnt: Int
    val commentsCnt: Int
    val isAdult: Boolean
    val hidden: Boolean
}
