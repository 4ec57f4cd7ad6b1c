/*
 * Runs one reaction state step chosen by type, setting or clearing actionBar.reserved, the guard
 * that ReactionClickListener checks before acting. Types 0, 3, 6 and 9 set reserved, and every
 * other type clears it. Types 0, 1, 3, 4, 6, 7, 9 and 10 also dispatch an event code through
 * ListenerRegistry with the object's type and id, while 5, 11 and every unlisted type only clear
 * the guard.
 */
package app.chat.format

import app.attach.ListenerRegistry
import com.alladex.app.cyrinex.views.ActionBarView
import callbacks.CompletionCallback

internal class ReactionStateTask(
	val type: Int,
	private val actionBar: ActionBarView
) : CompletionCallback() {
    override fun onComplete() {
        when(type) {
            // The codes come in pairs: 32 is sent by types 1 and 3, 34 by types 0 and 4, 35 by
            // types 6 and 10, and 33 by types 7 and 9.
            1 -> {
                actionBar.reserved = false
                ListenerRegistry.dispatch(
                    32,
                    actionBar.info!!.getInt("object_type"), actionBar.info!!.getInt("object_id")
                )
            }
            0 -> {
                actionBar.reserved = true
                ListenerRegistry.dispatch(
                    34,
                    actionBar.info!!.getInt("object_type"), actionBar.info!!.getInt("object_id")
                )
            }
            // Type 4 goes to the like request's error handler: it clears the guard and sends the
            // same code as type 0.
            4 -> {
                actionBar.reserved = false
                ListenerRegistry.dispatch(
                    34,
                    actionBar.info!!.getInt("object_type"), actionBar.info!!.getInt("object_id")
                )
            }
            3 -> {
                actionBar.reserved = true
                ListenerRegistry.dispatch(
                    32,
                    actionBar.info!!.getInt("object_type"), actionBar.info!!.getInt("object_id")
                )
            }
            // Type 5 is the like request's success callback, so success only frees the guard and
            // sends no event.
            5 -> {
                actionBar.reserved = false
            }
            6 -> {
                actionBar.reserved = true
                ListenerRegistry.dispatch(
                    35,
                    actionBar.info!!.getInt("object_type"), actionBar.info!!.getInt("object_id")
                )
            }
            7 -> {
                actionBar.reserved = false
                ListenerRegistry.dispatch(
                    33,
                    actionBar.info!!.getInt("object_type"), actionBar.info!!.getInt("object_id")
                )
            }
            10 -> {
                actionBar.reserved = false
                ListenerRegistry.dispatch(
                    35,
                    actionBar.info!!.getInt("object_type"), actionBar.info!!.getInt("object_id")
                )
            }
            11 -> {
                actionBar.reserved = false
            }
            9 -> {
                actionBar.reserved = true
                ListenerRegistry.dispatch(
                    33,
                    actionBar.info!!.getInt("object_type"), actionBar.info!!.getInt("object_id")
                )
            }
            else -> {
                // This branch is reached by dialog types 2 and 8, among others.
                actionBar.reserved = false
            }
        }
    }
}
