/*
 * Click listener for the edit screen. With actionType 0, it copies the form fields from the
 * fragment's container into a map, adds the fragment's type as "S", lets Logger2 attach the
 * session key under "CK", and sends an "edit" call. Success goes to WelsarixMessageHandler in mode
 * 1 and failure to ErrorHandler. Any other actionType pauses the fragment's Glide requests
 * instead.
 */
package app.welsarix.tasks

import android.view.View
import app.chat.callbacks.CallbackDispatcher
import com.bumptech.glide.Glide
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixEditFragment
import handlers.ErrorHandler
import app.responses.ResponseHandler
import logging.Logger2
import app.upload.RequestParams

class WelsarixEditClickListener(
    val fragment: WelsarixEditFragment,
    val actionType: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (actionType) {
            0 -> {
                // This local shadows the actionType field. It holds fragment.type, which is sent
                // below as "S".
                val actionType = fragment.type
                // LinkedHashMap keeps fields in the order collectParams adds them, so the request
                // parameters follow the same order. With a null container, no form fields are
                // sent.
                val args = LinkedHashMap<String, String>()

                val container = fragment.container
                if (container != null) {
                    WelsarixEditFragment.collectParams(container, args)
                }

                val messageHandler = WelsarixMessageHandler(fragment, 1)
                val errorHandler = ErrorHandler(1, fragment)

                val url = e_2.t("api/welsarix")
                val requestParams = RequestParams()
                for (entry in args.entries) {
                    requestParams.add(entry.key as String, entry.value)
                }
                requestParams.add("S", actionType)

                Logger2.attachKey(SpacesChatsApp.instance, requestParams, "CK")

                val request = e_2.L(url, "edit", requestParams)
                request.successCallback = ResponseHandler(3, messageHandler)
                request.errorCallback = CallbackDispatcher(10, errorHandler)
                request.execute()
            }
            else -> {
                Glide.with(fragment).pauseAllRequests()
            }
        }
    }
}
