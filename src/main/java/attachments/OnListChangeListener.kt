package attachments

/**
 * Told by AttachmentsContainer after each change of its list, with the new number of entries.
 */
interface OnListChangeListener {
    fun postUiAction(count: Int)
}
