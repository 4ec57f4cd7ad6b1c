package app.chat.format

/**
 * Marks the composer that the format panel edits: the panel works on the composer's own input
 * field, which the composer hands it through FormatPanelView.setEditText.
 */
interface FormatListener
