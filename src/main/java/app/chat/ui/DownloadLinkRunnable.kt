/*
 * Runnable that loads the owner fragment's preview from the stored link. Kind 0 first adds the
 * owner's gif view to its root layout; any other kind only loads.
 */
package app.chat.ui

internal class DownloadLinkRunnable(
    private val owner: PictureFragment,
    private val downloadLink: String,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                PictureFragment.mainHandler.run {
                    owner.rootLayout?.addView(owner.gifView)
                    owner.loadPreview(downloadLink)
                }
            }
            else -> {
                PictureFragment.mainHandler.run { owner.loadPreview(downloadLink) }
            }
        }
    }
}
