package app.chat.handlers

import com.bumptech.glide.c_2
import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment

/**
 * Mode 0 calls l(), 1 disables the fragment, and 2 enables it. Any other mode invokes roomListener
 * if one is set.
 */
class ChatFragmentAction(private val fragment: ChatFragment, private val actionMode: Int) : Function0<Unit> {
    override fun invoke() {
        when (actionMode) {
            0 -> c_2.n(fragment).l()
            1 -> fragment.enabled = false
            2 -> fragment.enabled = true
            else -> {
                val listener = fragment.roomListener
                listener?.invoke()
            }
        }
    }
}
