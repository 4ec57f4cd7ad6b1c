package app.dialogs

import app.chat.ui.RulesDialogFragment
import callbacks.CompletionCallback
import com.alladex.app.cyrinex.SpacesChatsApp

/**
 * Shows the site rules (RulesDialogFragment) over the resumed screen. A listener runs once the
 * user agrees, so the action that waited for the rules (a login, an OAuth site) goes on.
 */
object RulesPrompt {
    /**
     * rulesType picks the rules text as RulesDialogFragment numbers them; defaults is the mask of
     * arguments left to their default (bit 2: rulesType, which is then the site rules, type 1).
     */
    @JvmStatic
    fun show(listener: CompletionCallback?, rulesType: Int, defaults: Int) {
        val type = if (defaults and 2 != 0) 1 else rulesType
        // Nothing resumed, or a rules dialog already up: nothing to show it over, or no second copy.
        val activity = SpacesChatsApp.instance?.currentCallback ?: return
        if (RulesDialogFragment.rulesShown) return
        val dialog = RulesDialogFragment()
        dialog.arguments = android.os.Bundle().apply { putInt("rules_type", type) }
        dialog.acceptedListener = listener
        RulesDialogFragment.rulesShown = true
        dialog.show(activity.supportFragmentManager, "rules")
    }

    // The same prompt under the name the chat rooms' header button calls it by.
    @JvmStatic
    fun launch(listener: CompletionCallback?, rulesType: Int, defaults: Int) = show(listener, rulesType, defaults)
}
