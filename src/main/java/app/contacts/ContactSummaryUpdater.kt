/*
 * Either rebuilds a contact row's summary text or rebinds the whole contact, chosen by kind. For
 * kind 0 it builds the text from the owner's last message. When there is no message, it uses a
 * placeholder string picked by the contact's list type instead. It then runs marker replacement on
 * the text and posts it to the main thread, wrapped in a DispatchRunnable together with the owner.
 */
package app.contacts

import android.text.SpannableStringBuilder
import android.text.TextUtils
import app.attach.AppUtils
import app.chat.ui.DispatchRunnable
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp

class ContactSummaryUpdater(@JvmField val owner: ContactItemView, @JvmField val kind: Int) : Runnable {
    override fun run() {
        // Any kind other than 0 calls bindContact instead of building a summary.
        when (kind) {
            0 -> {
                val ssb = SpannableStringBuilder()
                val lastMsg = owner.lastMessage
                if (lastMsg != null) {
                    // An empty message shows a fixed placeholder, while a message with neither
                    // text nor attachment info leaves the builder empty.
                    if (lastMsg.getEmpty()) {
                        ssb.append(SpacesChatsApp.resHelper.getString2(R.string.empty_content))
                    } else if (!TextUtils.isEmpty(lastMsg.text) || !TextUtils.isEmpty(lastMsg.attachmentsInfo)) {
                        val txt = lastMsg.getSingleLineText(owner.messageView)
                        ssb.append(txt)
                    }
                } else {
                    // The non-null assertion means a contact must be set whenever lastMessage is
                    // null, or this throws.
                    val typeId = owner.contact!!.list
                    val strId = when (typeId) {
                        0 -> R.string.no_incoming_emails
                        1 -> R.string.no_documents
                        2 -> R.string.no_spam
                        3 -> R.string.no_chat_messages
                        4 -> R.string.no_orders
                        else -> null
                    }
                    // Unknown list types leave the summary empty
                    if (strId != null) {
                        ssb.append(SpacesChatsApp.resHelper.getString2(strId))
                    }
                }
                AppUtils.replaceMarkers(ssb)
                val hookFn = DispatchRunnable(ssb, 14, owner)
                SpacesChatsApp.resHelper.postToMainThread(hookFn)
            }
            else -> owner.bindContact()
        }
    }
}
