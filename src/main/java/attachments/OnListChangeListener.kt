package attachments

/** Told by AttachmentsContainer after each change of its list of attachments. */
interface OnListChangeListener {
    fun postUiAction()

    // The count of attachments now in the list.
    fun postUiAction(count: Int) = postUiAction()

    // The name the container's placeholder tasks use after adding or dropping a placeholder.
    fun onListChange() = postUiAction()
}
