package app.attach

/**
 * A view that shows or hides a file's preview and player when the file's privacy changes
 * (a password set or removed, a complaint hiding it).
 */
interface HideProcessor {
    fun hideVideo()

    fun showVideo()
}
