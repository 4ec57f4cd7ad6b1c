package app.chat.async

/**
 * The open message lists and phone-book contact lists under the names StartupTask's wipe jobs walk
 * them by: a message list's state is its ContactPosition, whose status is the list index (4 is the
 * trash); a contacts screen takes ContactsAction updates.
 */
typealias MailScreen = MessageListLoader
typealias MailViewState = ContactPosition
typealias ContactsScreen = SyncContactsController
typealias ItemUpdateTask = ContactsAction

/** Reloads a message list from its first page after its local rows changed (kind 1). */
class MailRefreshTask(val owner: MessageListLoader, val kind: Int) : Runnable {
    override fun run() {
        owner.reloadAdapter()
    }
}
