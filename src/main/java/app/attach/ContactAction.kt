/*
 * Runs one contact operation picked by an action code. Code 0 navigates through ChatNavigator,
 * using the MediaViewerActivity's NavController when the context is one and a null controller
 * otherwise. Codes 1 to 4 and any other value pass the model to a ContactModel helper.
 */
package app.attach

import android.content.Context
import app.navigation.ChatNavigator
import app.glue.MediaViewerActivity
import androidx.navigation.NavController
import app.util.BundleUtils
import pairs.KeyValuePair
import com.alladex.app.cyrinex.models.mail.ContactModel

class ContactAction(
    val context: Context,
    val model: ContactModel?,
    val action: Int
) : Runnable {

    /**
     * Takes the model first, matching the argument order ActionResultCallback uses.
     */
    constructor(model: ContactModel?, context: Context, action: Int) : this(context, model, action)

    override fun run() {
        when (action) {
            0 -> {
                var requestManager: NavController? = null
                // With a model, the bundle carries a mail_dialog flag, the model and its list to
                // one destination; with none, an empty bundle goes to a different destination.
                if (model != null) {
                    if (context is MediaViewerActivity) {
                        requestManager = context.requestManager
                    }
                    ChatNavigator.open(
                        requestManager, 2131362636, BundleUtils.bundleOf(
                            KeyValuePair("mail_dialog", java.lang.Boolean.TRUE),
                            KeyValuePair("list", model.getList()),
                            KeyValuePair("data", model)
                        )
                    )
                    return
                }
                if (context is MediaViewerActivity) {
                    requestManager = context.requestManager
                }
                ChatNavigator.open(
                    requestManager,
                    2131362635,
                    BundleUtils.emptyBundle()
                )
            }

            // Every code except 0 needs a non-null model, since the !! throws on null.
            1 -> ContactModel.replyToContact(context, model!!)
            2 -> ContactModel.openContactChat(context, model!!)
            3 -> ContactModel.selectContactRecipient(context, model!!)
            4 -> ContactModel.openContactSettings(model!!)
            else -> ContactModel.deleteContact(context, model!!)
        }
    }
}
