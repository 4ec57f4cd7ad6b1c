package app.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import app.chat.async.CallbackRunner
import app.chat.format.ReactionStateTask
import app.upload.RequestParams
import callbacks.CompletionCallback
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.bumptech.glide.e_2
import logging.Logger2

/**
 * The dialog a tap on a standing like or dislike opens: it offers to withdraw the vote. Withdrawing
 * runs onStart (the vote is taken back on screen), then sends the same vote again, which the voting
 * endpoint takes as withdrawing it (Down=1 for a dislike, whose onStart is ReactionStateTask type 6);
 * onError puts the vote back when the request fails, onDone unlocks the action bar after it.
 */
object LikeDialogHelper {

    @JvmStatic
    fun show(
        context: Context, objectType: Int, objectId: Int,
        onStart: CompletionCallback, onError: CompletionCallback, onDone: CompletionCallback
    ) {
        AlertDialog.Builder(context, R.style.AlertDialogTheme)
            .setMessage(R.string.withdraw_vote)
            .setPositiveButton(R.string.yes) { _, _ ->
                onStart.onComplete()
                val params = RequestParams()
                Logger2.addObject(objectType, params, "Ot", objectId, "Oid")
                if ((onStart as? ReactionStateTask)?.type == 6) params.add("Down", 1)
                params.add("CK", SpacesChatsApp.instance!!.sessionKey)
                val request = e_2.L(e_2.t("api/voting"), "like", params)
                request.successCallback = { _, _ -> SpacesChatsApp.resHelper.postToMainThread(CallbackRunner(onDone, 0)) }
                request.errorCallback = { _, _ -> SpacesChatsApp.resHelper.postToMainThread(CallbackRunner(onError, 0)) }
                request.execute()
            }
            .setNegativeButton(R.string.no, null)
            .show()
    }
}
