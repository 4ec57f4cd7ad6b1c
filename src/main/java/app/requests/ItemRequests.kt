package app.requests

import android.content.Context
import app.chat.async.FilePageResponseHandler
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import com.alladex.app.cyrinex.models.files.FilePageModel

/**
 * Loads one item's page (a file page) from its address: the answer becomes a FilePageModel for
 * onPageLoaded, or, when the server asks for the adult check first, the confirmation dialog that
 * loads the page again once confirmed.
 */
object ItemRequests {

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun load(id: Int, onPageLoaded: Function1<*, *>, onAdultCheckConfirmed: Function1<*, *>?, context: Context, url: String) {
        val request = ApiRequest()
        // A GET of the page's own address.
        request.endpoint = url
        request.requestType = 0
        request.userAgent = SpacesChatsApp.instance?.userAgent
        request.successCallback = FilePageResponseHandler(
            id, onAdultCheckConfirmed as ((String) -> Unit)?, onPageLoaded as (FilePageModel) -> Unit, context, url
        )
        request.execute()
    }
}
