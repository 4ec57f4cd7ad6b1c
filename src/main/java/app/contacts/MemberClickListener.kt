/*
 * Handles taps on a member row: with mode 0 it opens a screen for that member through the hosting
 * activity's navigator, and with any other mode it sends a deleteTalkMember request and then
 * notifies the row's state listener.
 */
package app.contacts

import android.view.View
import app.chat.async.CallbackAdapter
import app.chat.async.WidgetResponseHandler
import app.navigation.ChatNavigator
import app.upload.RequestParams
import logging.Logger2 as AccountHelper
import app.util.BundleUtils
import pairs.KeyValuePair
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.TalkMemberModel
import com.alladex.app.cyrinex.ui.MailActivity

class MemberClickListener(
    private val view: MemberView,
    private val member: TalkMemberModel,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Any mode other than 0 deletes; MemberView passes 1 for its delete button and 0 for the
        // row itself.
        when (mode) {
            0 -> {
                // Навигация к анкете участника
                val context = view.context
                // Navigation needs both a MailActivity host and a non-null navController, and
                // otherwise the tap does nothing.
                if (context is MailActivity) {
                    val navigator = context.navController
                    if (navigator != null) {
                        val bundle = BundleUtils.bundleOf(
                            KeyValuePair("welsarix", true),
                            KeyValuePair("name", member.name)
                        )
                        ChatNavigator.navigate(navigator, 2131362954, bundle)
                    }
                }
            }
            else -> confirmDelete()
        }
    }

    private fun confirmDelete() {
        val context = view.context
        val contactId = member.contactId
        val deleteId = member.deleteId
        // Success and error use the same callback class, told apart only by the last argument.
        val callback = DeleteMemberCallback(view, member, 0)
        val errorCallback = DeleteMemberCallback(view, member, 1)

        // Создание параметров запроса
        val params = RequestParams()
        AccountHelper.putIds(contactId, params, "Contact", deleteId, "Delete")
        AccountHelper.putAccountKey(SpacesChatsApp.instance, params, "CK")

        val request = e_2.L(
            e_2.t("api/mail"),
            "deleteTalkMember",
            params
        )
        request.successListener = CallbackAdapter(callback, 1)
        request.errorListener = WidgetResponseHandler(context, errorCallback, 0)
        request.execute()

        // The listener is told right after the request is started, without waiting for a reply; if
        // no listener was set or it has been collected, no one is told.
        view.stateListener.get()?.onMemberDeleted(member)
    }
}
