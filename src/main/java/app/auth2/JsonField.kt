package app.auth2

import app.chat.callbacks.DispatchTask
import callbacks.CompletionCallback
import com.alladex.app.cyrinex.SpacesChatsApp

/**
 * Runs once the rules have been accepted after a tap on an OAuth site icon: kind 0 opens that
 * site (its number in AuthenticatorActivity.siteUrls) in the browser.
 */
class JsonField(private val site: Int, private val kind: Int, private val fragment: AccountLoginFragment) :
    CompletionCallback() {
    override fun execute() {
        if (kind == 0) SpacesChatsApp.postToMainThread(DispatchTask(fragment, site, 13))
    }
}
