package presets

import app.attach.AppUtils
import com.alladex.app.cyrinex.R

/**
 * The mail contact lists by list type (0 main, 1 favourites, 2 spam, 3 archive, 4 trash, 6 new):
 * the title the breadcrumb and the list tabs show, and the tab icon.
 */
object ContactsFragmentPresets {

    @JvmStatic
    val titles: Map<Int, String> by lazy {
        mapOf(
            0 to AppUtils.getString(R.string.mail_list_main),
            1 to AppUtils.getString(R.string.mail_list_favourites),
            2 to AppUtils.getString(R.string.mail_list_spam),
            3 to AppUtils.getString(R.string.mail_list_archive),
            4 to AppUtils.getString(R.string.mail_list_garbage),
            6 to AppUtils.getString(R.string.mail_list_new)
        )
    }

    @JvmStatic
    val icons: Map<Int, Int> = mapOf(
        0 to R.drawable.ic_contact_confirm,
        1 to R.drawable.ic_message_favorite,
        2 to R.drawable.ic_contact_erase,
        3 to R.drawable.ic_contact_move,
        4 to R.drawable.ic_contact_delete
    )
}
