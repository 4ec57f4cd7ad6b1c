/*
 * Runs one chat-screen action chosen by actionType, as a Runnable that the message adapter posts
 * with a 500 ms delay for type 0. Types 1 to 3 navigate from the fragment. Type 4 opens a contact
 * dialog for the room. Type 5 and every other value call ChatApi.setChatDisabled, passing a
 * ChatFragmentAction whose mode 1 or 2 later sets fragment.enabled to false or true.
 */
package app.chat.handlers

import android.os.Bundle
import androidx.core.os.bundleOf
import app.chat.async.ChatApi
import app.attach.ListenerRegistry
import androidx.navigation.fragment.NavHostFragment
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment

class ChatActionRunnable(private val fragment: ChatFragment, private val actionType: Int) : Runnable {
    override fun run() {
        when (actionType) {
            // The !! throws if the fragment has no message loader when this runs.
            0 -> ListenerRegistry.dispatch(61, fragment.chatMessageLoader!!.filterText)
            1 -> NavHostFragment.findNavController(fragment).navigate(R.id.chatJournalAction, bundleOf(
                "room_id" to fragment.roomId,
                "name" to fragment.roomName
            ), null)
            // This is the same journal route as type 1, with the extra viktorina flag.
            2 -> NavHostFragment.findNavController(fragment).navigate(R.id.chatJournalAction, bundleOf(
                "room_id" to fragment.roomId,
                "name" to fragment.roomName,
                "viktorina" to true
            ), null)
            3 -> NavHostFragment.findNavController(fragment).navigate(R.id.chatRoomParticipants, null, null)
            4 -> {
                val roomId = fragment.roomId
                // The dialog appears only if the app has a current activity. Otherwise type 4 does
                // nothing.
                val activity = SpacesChatsApp.appInstance!!.currentCallback
                if (activity != null) {
                    val dialog = ContactUpdateTask()
                    val arguments = Bundle()
                    arguments.putInt("room_id", roomId)
                    dialog.setArguments(arguments)
                    dialog.show(activity.supportFragmentManager, ContactUpdateTask::class.java.name)
                }
            }
            5 -> ChatApi.setChatDisabled(fragment.context, fragment.roomId, true, ChatFragmentAction(fragment, 1))
            else -> ChatApi.setChatDisabled(fragment.context, fragment.roomId, false, ChatFragmentAction(fragment, 2))
        }
    }
}
