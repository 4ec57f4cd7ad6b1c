package app.mail

import app.chat.ui.RemarkDetailFragment

/**
 * A deferred action on a screen, picked by kind: kind 1 closes the remark dialog once a link in
 * its text has been opened, so the linked page is not left behind the dialog.
 */
class MailCallback(private val kind: Int, private val target: Any) : Runnable, () -> Unit {
    override fun run() {
        when (kind) {
            1 -> (target as RemarkDetailFragment).dismissSafely()
        }
    }

    override fun invoke() = run()
}
