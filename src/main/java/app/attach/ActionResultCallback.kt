/*
 * Routes a one-argument result to follow-up work picked by the action code given at construction.
 * Codes 0, 1, 3 and any other value cast the result to a model type and post a Runnable
 * (ContactAction, FileAction or UiActionRunnable) through AppUtils.postToMainThread, handing on
 * the same context. Code 2 instead handles a text result right away on the calling thread.
 */
package app.attach

import android.content.Context
import android.text.TextUtils
import app.chat.callbacks.UiActionRunnable
import app.glue.MediaViewerActivity
import app.attach.AppUtils
import com.alladex.app.cyrinex.models.chat.ChatRoomModel
import com.alladex.app.cyrinex.models.chat.ZagsRecordModel
import com.alladex.app.cyrinex.models.files.FilePageModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class ActionResultCallback(
    val context: Context,
    val action: Int
) : Lambda<Unit>(1), Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        // Each branch casts to a fixed type, so the result must match the code or the cast throws;
        // only code 0 accepts null.
        when (action) {
            0 -> AppUtils.postToMainThread(
                ContactAction(
                    value as ContactModel?,
                    context,
                    0
                )
            )
            1 -> AppUtils.postToMainThread(
                FileAction(
                    context,
                    value as FilePageModel,
                    0
                )
            )
            2 -> {
                val resultText = value as String
                // Other contexts drop the text; an empty string still releases the pending task
                // but shows no message.
                if (context is MediaViewerActivity) {
                    val activity = context
                    activity.releasePendingTaskL()
                    if (!TextUtils.isEmpty(resultText)) {
                        activity.showMessageWithLink(0, resultText, "")
                    }
                }
            }
            // Code 3 maps to UiActionRunnable code 5, every other unlisted code to code 6.
            3 -> AppUtils.postToMainThread(
                UiActionRunnable(
                    context,
                    5,
                    value as ChatRoomModel
                )
            )
            else -> AppUtils.postToMainThread(
                UiActionRunnable(
                    context,
                    6,
                    value as ZagsRecordModel
                )
            )
        }
    }
}
