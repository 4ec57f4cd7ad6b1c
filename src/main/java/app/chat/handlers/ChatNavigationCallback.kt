/*
 * Navigation callback that the adapter assigns to each ChatMessageView with messageType 0. Type 0
 * treats the value as a room name, and the cast throws for any non-String. Every other type
 * expects a ChatAnswerModel, which it passes as "model" along with the fragment's own room name.
 */
package app.chat.handlers

import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.alladex.app.cyrinex.models.chat.ChatAnswerModel
import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment

class ChatNavigationCallback(private val fragment: ChatFragment, private val messageType: Int) :
    Function2<Int, Any, Unit> {
    override fun invoke(roomId: Int, valueObj: Any) {
        when (messageType) {
            0 -> NavHostFragment.findNavController(fragment).navigate(
                2131362966, bundleOf(
                    "room_id" to roomId,
                    "name" to valueObj as String
                ), null
            )
            else -> {
                val answerModel = valueObj as ChatAnswerModel
                NavHostFragment.findNavController(fragment).navigate(
                    2131361879,
                    bundleOf(
                        "room_id" to roomId,
                        "name" to fragment.roomName,
                        "model" to answerModel
                    ), null
                )
            }
        }
    }
}
