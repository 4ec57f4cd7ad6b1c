/*
 * Runs one of five adapter updates for a SyncContactsController, chosen by the action code: codes
 * 0 to 3 each have their own branch, and any other code turns off the top loading state.
 */
package app.chat.async

import app.dispatch.DispatchRunnable

class ContactsAction(private val controller: SyncContactsController, private val action: Int) : Runnable {

    override fun run() {
        val ctrl = controller
        when (action) {
            2 -> {
                ctrl.adapter.setHasMoreBottom(true)
                ctrl.hintView?.let {
                    ctrl.adapter.removeFromHeaders(it)
                    ctrl.hintView = null
                }
            }
            0 -> {
                val sections = ctrl.buildSections()
                // The sections are built on whatever thread runs this action. Only the finished
                // list is posted to the main thread, as DispatchRunnable kind 13.
                val dispatch = DispatchRunnable(ctrl, 13, sections)
                ctrl.mainThreadHandler.post(dispatch)
            }
            3 -> {
                if (ctrl.adapter.getModelCount() != 0) {
                    ctrl.adapter.setHasMoreBottom(false)
                }
            }
            1 -> {
                ctrl.adapter.setHasMoreBottom(false)
            }
            else -> {
                ctrl.adapter.setHasMoreTop(false)
            }
        }
    }
}
