/*
 * Processes two kinds of server replies for TalkControlFragment. A finished request bundle may
 * report a deleted attachment in its first result. A members JSON response replaces the talk's
 * member list, then triggers a member redraw and a subtitle reload.
 */
package app.mail.dialog

import android.os.Bundle
import android.text.TextUtils
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.mail.TalkMemberModel
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.TalkControlFragment
import java.util.ArrayList
import org.json.JSONObject

class TalkResponseHandler(
    val f: TalkControlFragment,
    val what: Int
) : Function2<Any?, Any?, Unit?> {

    override fun invoke(p1: Any?, p2: Any?) {
        when (what) {
            WHAT_HANDLE_REQUEST_RESULT -> {
                val tag = p1 as String
                val result = p2 as Bundle
                try {
                    // A bundle without a code entry is processed as code 0.
                    val data = f.requests().process(result.getInt("code", 0), result, f)
                    // An outerId of -1 means no attachment was deleted; an empty result skips the
                    // check entirely.
                    if (!data.isEmpty() && (data[0] as AttachModel).outerId != -1) {
                        f.onAttachDeleted((data[0] as AttachModel).outerId)
                    }
                } finally {
                    // Cleared in finally so pendingRequest is reset even when process throws.
                    f.requests().pendingRequest = null
                }

            }
            else -> {
                val listId = (p1 as Number).toInt()
                val response = p2 as JSONObject
                val jsonMembers = response.getJSONArray("members")
                val members: ArrayList<TalkMemberModel> = ArrayList()
                for (i in 0 until jsonMembers.length()) {
                    val json = jsonMembers.getJSONObject(i)
                    val member = TalkMemberModel()
                    member.setAttributes(json)
                    members.add(member)
                }
                // The whole member list is replaced, not merged; a missing members key throws
                // JSONException before this point.
                f.talkInfo!!.members = members

                val allMembersText = response.getString("allMembersText")
                // An empty allMembersText keeps any earlier value instead of clearing it.
                if (!TextUtils.isEmpty(allMembersText)) {
                    f.talkInfo!!.allMembersText = allMembersText
                }
                SpacesChatsApp.postToMainThread(TalkViewUpdater(f, TalkViewUpdater.WHAT_MEMBERS))
                f.contact!!.loadSubtitle(TalkViewUpdater(f, TalkViewUpdater.WHAT_LATER_MEMBERS_SUBTITLE))

            }
        }
    }

    companion object {
        const val WHAT_HANDLE_REQUEST_RESULT = 0
        const val WHAT_HANDLE_SUCCESS = 1
    }
}
