package app.auth2

/**
 * The SMS Retriever's outcome for the registration page: kind 2 when it listens, kind 3 when it
 * could not start in time. Either way the phone is registered now; only with kind 2 does the SMS
 * that the site sends get read by the app.
 */
class PageAction(private val fragment: PageFragment, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            2, 3 -> fragment.register()
        }
    }
}
