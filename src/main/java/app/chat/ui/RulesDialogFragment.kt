/*
 * Builds an alert dialog that shows rules or info text. The text comes from the "text" argument
 * when that is present, and otherwise from an asset file chosen by the integer "rules_type"
 * argument, which also picks the title. While the rules are not yet accepted, the dialog offers
 * both agree and disagree buttons. Agreeing stores the "rules_accepted" preference and runs
 * acceptedListener. The companion flag rulesShown is cleared whenever the fragment detaches.
 */
package app.chat.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import callbacks.CompletionCallback
import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import java.io.IOException

class RulesDialogFragment : DialogFragment(), DialogInterface.OnClickListener {
    var acceptedListener: CompletionCallback? = null

    /**
     * Keys 1 to 4 name asset files. Any other rules_type makes the !! lookups in onCreateDialog
     * throw a NullPointerException.
     */
    private val fileNames = hashMapOf(Pair(1, "rules.txt"),
            Pair(2, "karma_info.txt"),
            Pair(3, "channels_info.txt"),
            Pair(4, "chat_rules.txt"))

    /**
     * The titles use the same keys as fileNames and are resolved once, when the fragment is
     * constructed.
     */
    private val titles = hashMapOf(Pair(1, SpacesChatsApp.getString(R.string.i_rules)),
            Pair(2, SpacesChatsApp.getString(R.string.karma_info)),
            Pair(3, SpacesChatsApp.getString(R.string.about_channels)),
            Pair(4, SpacesChatsApp.getString(R.string.chat_rules)))

    /**
     * Stays 1 when there are no arguments or the "rules_type" key is missing.
     */
    private var rulesType = 1

    override fun onDetach() {
        super.onDetach()
        // Runs however the dialog was closed, whether by either button or by cancel.
        rulesShown = false
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background.
                SpacesChatsApp.instance!!.prefs.edit().putBoolean("rules_accepted", true).apply()
                if (acceptedListener != null) {
                    acceptedListener!!.onComplete()
                }
                dialog.dismiss()
            }
            DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        if (arguments != null) {
            rulesType = requireArguments().getInt("rules_type", 1)
        }
        val dialogBuilder = AlertDialog.Builder(requireActivity(), R.style.AuthDialogTheme)

        val inflater = LayoutInflater.from(activity)
        val systemSection = inflater.inflate(R.layout.status_dialog, null, false)

        val rulesText = systemSection.findViewById<TextView>(R.id.status_dialog_text)
        rulesText.movementMethod = LinkMovementMethod.getInstance()

        // A "text" argument, when present, overrides the asset file for the body, while the title
        // still follows rulesType.
        val content = if (arguments == null || !requireArguments().containsKey("text")) {
            try {
                val inputStream = SpacesChatsApp.instance!!.assets.open(fileNames[rulesType]!!)
                // The buffer is sized by available() and filled by a single read. It is decoded
                // with the platform default charset, which is UTF-8 on Android.
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                inputStream.close()
                String(buffer)
            } catch (ex: IOException) {
                // A missing or unreadable asset leaves the body empty instead of failing the
                // dialog.
                ex.printStackTrace()
                ""
            }

        } else {
            requireArguments().getString("text")
        }

        rulesText.text = AppUtils.toCharSequence(content)

        dialogBuilder.setView(systemSection)
                .setTitle(titles[rulesType]!!)

        // After acceptance only the disagree button stays, and in onClick it just dismisses the
        // dialog.
        if (!SpacesChatsApp.instance!!.isRulesAccepted()) {
            dialogBuilder.setPositiveButton(R.string.i_rules_agree, this)
                    .setNegativeButton(R.string.i_rules_disagree, this)
        } else {
            dialogBuilder.setNegativeButton(R.string.i_rules_disagree, this)
        }
        return dialogBuilder.create()
    }

    companion object {
        var rulesShown = false
    }
}
