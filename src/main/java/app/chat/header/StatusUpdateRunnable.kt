/*
 * Refreshes a MailPresenter's status line. Mode 0 shows the talk subtitle; any other mode rereads
 * the contact's online flag, last time and gender and passes them to updateStatus.
 */
package app.chat.header

class StatusUpdateRunnable(
    val updater: MailPresenter,
    val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> updater.updateSubtitle()
            else -> {
                val contact = updater.contact
                val online = contact.isOnline()
                val time = contact.getLastTime()
                updater.updateStatus(contact.gender, time, online)
            }
        }
    }
}
