/*
 * Holds one message row, whose layout is the ConstraintLayout built by the adapter. bindItem
 * stores the shown message in boundModel. A row click navigates only in journal mode, passing the
 * message's room id, name and viktorina and zags flags. In other modes, or before a model is
 * bound, the click does nothing.
 */
package app.chat.handlers

import app.recycler.BaseViewHolder
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment
import android.view.View

class ChatMessageViewHolder(private val fragment: ChatFragment, val layout: ConstraintLayout) :
    BaseViewHolder(layout), View.OnClickListener {
    var boundModel: ChatMessageModel? = null

    override fun onClick(view: View) {
        if (fragment.journal) {
            val model = boundModel
            if (model != null) {
                NavHostFragment.findNavController(fragment).navigate(2131362966, bundleOf(
                    "room_id" to model.roomId,
                    "name" to model.roomName!!,
                    "viktorina" to model.viktorina,
                    "zags" to model.zags
                ), null)
            }
        }
    }

    init {
        // Focus is turned off so that only the click listener set below reacts to the row.
        layout.setFocusable(false)
        layout.setFocusableInTouchMode(false)
        layout.setBackgroundResource(R.drawable.bk_ripple)
        layout.setOnClickListener(this)
    }
}
