package app.chat.async

/** Reloads a message list from its first page after its local rows changed (kind 1). */
class MailRefreshTask(val owner: MessageListLoader, val kind: Int) : Runnable {
    override fun run() {
        owner.reloadAdapter()
    }
}
