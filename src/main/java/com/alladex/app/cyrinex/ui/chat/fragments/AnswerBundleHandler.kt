/*
 * Fragment-result callback: when invoked, it hands the bundle to the answer fragment's textarea so
 * its attachments are restored; the key is ignored.
 */
package com.alladex.app.cyrinex.ui.chat.fragments

import android.os.Bundle
import app.chat.ui.ChatComposerBase as TextareaFragment

class AnswerBundleHandler(val fragment: AnswerFragment) : (String, Bundle) -> Unit {
    override fun invoke(key: String, bundle: Bundle) {
        val textareaFragment: TextareaFragment = this.fragment.textareaFragment
        textareaFragment.restoreAttachments(bundle)
    }
}
