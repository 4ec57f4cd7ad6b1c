/*
 * Turns a contact-avatar response into a database task and a listener event, with kind choosing
 * the behaviour. Four shared instances cover kinds 0 to 3, and only kind 0 reads any response
 * fields.
 */
package app.chat.handlers2

import app.attach.ListenerRegistry
import app.chat.async.BaseSyncController
import app.chat.tasks.HandlerTask
import java.util.regex.Pattern
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

// Kind 0 posts the contact's avatar update; the other kinds ignore the response.
class ContactAvatarCallback(arity: Int, val kind: Int) : Lambda<Unit>(arity), Function2<Any?, Any?, Unit> {
    override fun invoke(chatId: Any?, response: Any?) {
        when (kind) {
            0 -> {
                (chatId as Number).toInt()
                response as JSONObject
                val contactId = response.getInt("contactId")
                val name = response.getString("name")
                val avatarObj = response.getJSONObject("avatar")
                val avatarUrl = avatarObj.getString("previewURL")
                // Drops everything from the first question mark to the end, so "a/b.png?s=64"
                // becomes "a/b.png"; a URL without one is kept as is.
                val cleanUrl = Pattern.compile("\\?.*$").matcher(avatarUrl).replaceFirst("")
                // databaseHandler must be set before this runs, or the !! throws.
                BaseSyncController.databaseHandler!!.post(
                    HandlerTask(contactId, name!!, cleanUrl, 5)
                )
                // The event carries the same cleaned URL that was posted above.
                ListenerRegistry.dispatch(28, contactId, name, cleanUrl)
            }
            else -> {
                (chatId as Number).toInt()
                response as JSONObject
            }
        }
    }

    companion object {
        @JvmField
        val avatarUpdater = ContactAvatarCallback(2, 0)
        @JvmField
        val noopFirst = ContactAvatarCallback(2, 1)
        @JvmField
        val noopSecond = ContactAvatarCallback(2, 2)
        @JvmField
        val noopThird = ContactAvatarCallback(2, 3)
    }
}
