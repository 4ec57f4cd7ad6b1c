/*
 * Turns a tap on a view into one of several app actions, chosen once by the integer passed at
 * construction. onClick switches on that value. Depending on the code, it logs out, opens a link,
 * shows a dialog, starts a settings request, hands the tap to another view's click helper, or does
 * nothing. Codes outside 0 to 11 log out, the same as code 6.
 */
package app.chat.handlers

import android.os.Bundle
import android.view.View
import app.attach.AccountSession
import app.attach.SessionManager
import app.biography.BiographyListView
import app.chat.ui.ColorPickerDialog
import app.chats.async.DispatchLambda
import app.handlers.DeepLinkRouter
import com.alladex.app.cyrinex.models.InfoModel as InfoModelProvider
import app.responses.ResponseHandler
import app.cyrinex.functions.DismissCallback
import com.alladex.app.cyrinex.SpacesChatsApp
import app.dialogs.RulesPrompt as Launcher
import ui.users.UserListItemView

class ActionClickListener(private val action: Int) : View.OnClickListener {
    private fun handleView(view: View) {}

    override fun onClick(v: View) {
        when (action) {
            6 -> {
                AccountSession.logoutRequest(
                    SessionManager.getAccountHelper(), null
                )
            }
            1 -> Launcher.launch(null, 4, 2)
            7 -> {
                // The !! throws a NullPointerException when the info has no phone URL, so the tap
                // crashes rather than opening nothing.
                val phone = InfoModelProvider.getInfo().phoneUrl!!
                DeepLinkRouter.openUrlFromView(v, phone)
            }
            9 -> {
                BiographyListView.noOpClick(v)
            }
            8 -> {
                UserListItemView.noopClick(v)
            }
            // Codes 4 and 5 differ only in the "type" argument, 2 versus 1. Both throw if the app
            // instance or its current callback is null, and both tag the dialog with the picker's
            // class name.
            4 -> {
                val dialog = ColorPickerDialog()
                val args = Bundle()
                args.putInt("type", 2)
                dialog.setArguments(args)
                val activity = SpacesChatsApp.instance!!.getCurrentCallback()!!
                dialog.show(activity.getHostFragmentManager(), ColorPickerDialog::class.java.name)
            }
            5 -> {
                val dialog = ColorPickerDialog()
                val args = Bundle()
                args.putInt("type", 1)
                dialog.setArguments(args)
                val activity = SpacesChatsApp.instance!!.getCurrentCallback()!!
                dialog.show(activity.getHostFragmentManager(), ColorPickerDialog::class.java.name)
            }
            3 -> {
                // The view is disabled before the request is built and then handed to
                // DismissCallback. Nothing in this branch enables it again.
                v.isEnabled = false
                DismissCallback(6, v).let { callback ->
                    val sub = Bundle()
                    val dispatchLambda = DispatchLambda(sub, 0, callback)
                    val params = app.upload.RequestParams()
                    val request = com.bumptech.glide.e_2.L(
                        com.bumptech.glide.e_2.t("api/mail"),
                        "getSettings", params
                    )
                    // A successful response goes to ResponseHandler(20), which holds a
                    // DispatchLambda wrapping an empty Bundle and the DismissCallback.
                    request.successCallback = ResponseHandler(20, dispatchLambda)
                    request.execute()
                }
            }
            2 -> {
                // Unlike codes 4 and 5, a missing current callback here skips the dialog instead
                // of throwing.
                SpacesChatsApp.instance!!.getCurrentCallback()?.let { activity ->
                    UserInfoDialogFragment().show(activity.getHostFragmentManager(), UserInfoDialogFragment::class.java.name)
                }
            }
            10 -> {}
            11 -> {}
            0 -> {}
            else -> {
                AccountSession.logoutRequest(
                    SessionManager.getAccountHelper(), null
                )
            }
        }
    }
}
