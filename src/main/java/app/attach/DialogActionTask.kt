/*
 * A Runnable that opens one navigation destination, chosen by type, with arguments taken from
 * fields of a JSON object. The constructor that takes the JSON first always uses type 2, the
 * mailbox. The other constructor accepts any type. When context is not a MediaViewerActivity, the
 * request manager handed to ChatNavigator is null.
 */
package app.attach

import android.content.Context

import org.json.JSONObject

import app.glue.MediaViewerActivity
import app.util.BundleUtils
import app.navigation.ChatNavigator
import com.alladex.app.cyrinex.R
import pairs.KeyValuePair

class DialogActionTask : Runnable {
    val type: Int
    val context: Context?
    val json: JSONObject

    /**
     * Fixes type 2, so this form always opens the mailbox.
     */
    constructor(json: JSONObject, context: Context?) {
        this.type = 2
        this.context = context
        this.json = json
    }

    constructor(type: Int, context: Context?, json: JSONObject) {
        this.type = type
        this.context = context
        this.json = json
    }

    override fun run() {
        when (type) {
            // Needs integer fields "T" and "Contact". json.getInt throws JSONException if either
            // is missing or not numeric, before any navigation happens.
            0 -> {
                val requestManager = (context as? MediaViewerActivity)?.requestManager
                val bundle = BundleUtils.fromPairs(
                    KeyValuePair("mail_dialog_attaches", true),
                    KeyValuePair("type", json.getInt("T")),
                    KeyValuePair("contact_id", json.getInt("Contact")),
                    KeyValuePair("style", R.style.BottomSheetDialogTheme)
                )
                ChatNavigator.navigate(
                    requestManager,
                    R.id.mailAttachesDialogFragment,
                    bundle
                )
            }
            // Reads "user" as a string and goes through navigateWithArgs rather than navigate.
            1 -> {
                val requestManager = (context as? MediaViewerActivity)?.requestManager
                val bundle = BundleUtils.fromPairs(
                    KeyValuePair("welsarix", true),
                    KeyValuePair("name", json.getString("user"))
                )
                ChatNavigator.navigateWithArgs(
                    requestManager,
                    R.id.welsarix_fr,
                    bundle
                )
            }
            2 -> {
                val bundle = BundleUtils.empty()
                // "List" is optional. Without it the mailbox opens with an empty bundle.
                if (json.has("List")) {
                    bundle.putInt("list", json.getInt("List"))
                }
                ChatNavigator.navigate(
                    (context as? MediaViewerActivity)?.requestManager,
                    R.id.mailBoxFragment,
                    bundle
                )
            }
            else -> {
                // Every type other than 0, 1 and 2 opens a mail dialog for "user", flagged for
                // standard back handling.
                val requestManager = (context as? MediaViewerActivity)?.requestManager
                val bundle = BundleUtils.fromPairs(
                    KeyValuePair("mail_dialog", true),
                    KeyValuePair("standard_back", true),
                    KeyValuePair("name", json.getString("user"))
                )
                ChatNavigator.navigate(
                    requestManager,
                    R.id.mailDialogFragment,
                    bundle
                )
            }
        }
    }

}
