package app.chat.async

/**
 * The offset a list loader's first page starts at; a request that is not prepared is reset to it.
 */
object PagingDefaults {
    @JvmStatic
    fun startOffset(): Int = 0

    // The contact list's name for the same offset.
    @JvmStatic
    fun initial(): Int = startOffset()
}

typealias PageOffsets = PagingDefaults
