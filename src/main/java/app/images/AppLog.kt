package app.images

/**
 * The type of the holder that a text's inline images report to (TextViewHolder): the text view
 * they are drawn in and the target of the picture being loaded. It declares nothing of its own.
 */
interface AppLog
