package app.common

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp

/** Texts that several screens show: the no-connection message of the browser and its toggles. */
object CommonStrings {
    /** Shown when a page can't load or a reload is asked for with no network. */
    @JvmStatic
    val noConnection: String
        get() = SpacesChatsApp.instance!!.getString(R.string.no_connection)

    @JvmStatic
    val noConnectionMessage: String
        get() = noConnection

    @JvmStatic
    val NO_INTERNET: String
        get() = noConnection
}
