/*
 * Callback for TalkControlFragment that picks its job by what. It can post an avatar URL to the
 * UI. It can build a talkNotifications request for the chosen notify state. Otherwise it stores
 * freshly loaded talk info and refreshes the screen.
 */
package app.mail.dialog

import app.chat.callbacks.UiActionRunnable
import app.upload.RequestParams
import app.chat.async.RoomResponseHandler
import logging.Logger2 as KeyUtils
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import com.alladex.app.cyrinex.models.mail.TalkInfoModel
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.TalkControlFragment

class TalkControlCallback(
    val f: TalkControlFragment,
    val what: Int
) : Function1<Any?, kotlin.Unit>, Function2<Int, Int, kotlin.Unit> {

    // The notify switch reports its id and state (1 on, 0 off).
    override fun invoke(id: Int, state: Int) = invoke(state == 1)

    override fun invoke(p1: Any?) {
        when (what) {
            WHAT_AVATAR_URL -> {
                SpacesChatsApp.postToMainThread(UiActionRunnable(f, 22, p1 as String))
            }
            WHAT_SET_NOTIFY -> {
                val enabled = p1 as Boolean
                // Needs contact and talkInfo already loaded; if either is null, this throws before
                // any request is built.
                val talkId = f.contact!!.talkId
                val talkInfo = f.talkInfo!!
                val params = RequestParams()
                params.add("Talk", talkId)
                params.add("Enabled", enabled)
                KeyUtils.appendKey(SpacesChatsApp.instance, params, "CK")
                val request: ApiRequest = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/mail"), "talkNotifications", params)
                // The success handler gets talkInfo and the requested state; nothing here changes
                // talkInfo before the request completes.
                request.successCallback = RoomResponseHandler(talkInfo, enabled, 2)
                request.execute()

            }
            else -> {
                // Reached for WHAT_HANDLE_TALK_INFO_SUCCESSED and any other unlisted what.
                // talkInfo is stored before the updater is posted, so the posted updater reads the
                // new value.
                f.talkInfo = p1 as TalkInfoModel?

                SpacesChatsApp.postToMainThread(TalkViewUpdater(f, TalkViewUpdater.WHAT_UI_GENERAL))

                f.refreshLayoutRef.get()!!.isRefreshing = false
            }
        }
    }

    companion object {
        const val WHAT_AVATAR_URL = 0
        const val WHAT_SET_NOTIFY = 1
        const val WHAT_HANDLE_TALK_INFO_SUCCESSED = 2
    }
}
