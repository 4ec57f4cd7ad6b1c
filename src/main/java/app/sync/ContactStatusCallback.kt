/*
 * Handles the result code of a contact request for one sync contact, with the type choosing the
 * outcome. A code of 0 shows that type's success toast, sets the item's myStatus, saves the item
 * and refreshes all contact lists. Any other code shows a toast from e_2.v(code) and leaves the
 * item unchanged.
 */
package app.sync

import app.contacts.ContactListRefresher
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp

class ContactStatusCallback(
    private val item: com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel,
    private val type: Int
) :
    Function1<Int, Unit> {
    override fun invoke(code: Int) {
        // Types 0 and 1 store myStatus 2, type 2 stores 1, type 3 stores 3, and any other type
        // stores 1. For example, type 2 with code 0 shows the declined toast and saves myStatus 1.
        when (type) {
            0 -> {
                if (code == 0) {
                    // instance!! throws if the application object is not set when the callback
                    // runs.
                    SpacesChatsApp.instance!!
                        .showToastResource(R.string.toast_request_send)
                    item.myStatus = 2
                    // Saving comes before refreshAll, so the lists refresh after the new status is
                    // stored.
                    item.save()
                    ContactListRefresher.refreshAll()
                } else {
                    SpacesChatsApp.instance!!
                        .showToast(0, e_2.v(code))
                }
            }

            1 -> {
                if (code == 0) {
                    SpacesChatsApp.instance!!
                        .showToastResource(R.string.toast_contact_sync)
                    item.myStatus = 2
                    item.save()
                    ContactListRefresher.refreshAll()
                } else {
                    SpacesChatsApp.instance!!
                        .showToast(0, e_2.v(code))
                }
            }

            2 -> {
                if (code == 0) {
                    SpacesChatsApp.instance!!
                        .showToastResource(R.string.toast_declined_request)
                    item.myStatus = 1
                    item.save()
                    ContactListRefresher.refreshAll()
                } else {
                    SpacesChatsApp.instance!!
                        .showToast(0, e_2.v(code))
                }
            }

            3 -> {
                if (code == 0) {
                    SpacesChatsApp.instance!!
                        .showToastResource(R.string.toast_future_friend)
                    item.myStatus = 3
                    item.save()
                    ContactListRefresher.refreshAll()
                } else {
                    SpacesChatsApp.instance!!
                        .showToast(0, e_2.v(code))
                }
            }

            else -> {
                // Every type outside 0 to 3 falls here and is treated as a sent friend invitation.
                if (code == 0) {
                    SpacesChatsApp.instance!!
                        .showToastResource(R.string.toast_friend_invitation_sent)
                    item.myStatus = 1
                    item.save()
                    ContactListRefresher.refreshAll()
                } else {
                    SpacesChatsApp.instance!!
                        .showToast(0, e_2.v(code))
                }
            }
        }
    }


}
