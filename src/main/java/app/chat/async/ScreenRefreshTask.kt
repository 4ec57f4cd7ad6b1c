/*
 * Hides the loading indicator of the owner's contact adapter; kind 0 and every other kind perform
 * this same single step.
 */
package app.chat.async

class ScreenRefreshTask(
    val owner: ContactListLoader,
    val kind: Int
) : Runnable {

    override fun run() {
        val owner = owner
        when (kind) {
            0 -> runCase0(owner)
            else -> runCase1(owner)
        }
    }

    private fun runCase0(screen: ContactListLoader) {
        screen.adapter.setLoadingVisible(false)
    }

    private fun runCase1(screen: ContactListLoader) {
        screen.adapter.setLoadingVisible(false)
    }
}
