package app.chat.callbacks

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import app.attach.AppUtils
import app.chat.async.BlacklistLoader
import app.chat.async.ChatMessageLoader
import app.chat.async.ContactAttachLoader
import app.chat.async.ContactListLoader
import app.chat.async.ContactTask
import app.chat.async.FriendsLoader
import app.chat.async.MessageListLoader
import app.chat.async.TalkMembersLoader
import app.chat.async.UserGroupsLoader
import app.chat.format.CitySelectorView
import app.chat.ui.PictureFragment
import app.errors.LoadException
import app.pending.PendingsLoader
import app.responses.PeopleListLoader
import app.responses.ZagsJournalLoader
import app.welsarix.ui.BiographyEditCallback
import actionbar.ActionBarInfo
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.CityModel
import com.alladex.app.cyrinex.models.CountryModel
import com.alladex.app.cyrinex.models.InfoModel
import com.alladex.app.cyrinex.models.TopPanelCountersModel
import com.alladex.app.cyrinex.models.acl.ACLSettingsModel
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.files.PreviewPictureModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.user.welsarix.WelsarixDatingEditModel
import com.alladex.app.cyrinex.models.user.welsarix.biography.BiographyListModel
import com.alladex.app.cyrinex.views.base.RightRadioButton
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shared response callback of the API requests (code, answer) and of the city search (countries,
 * cities): [kind] picks the case, [target] is what it acts on. The loaders' error cases store the
 * server's error text as a LoadException on their loader, which the loading thread rethrows after
 * execute() returns.
 */
class CallbackDispatcher(private val kind: Int, private val target: Any?) : (Any?, Any?) -> Unit {

    override fun invoke(first: Any?, second: Any?) {
        val json = second as? JSONObject
        when (kind) {
            // A failed contacts-sync batch ends the sync; the next sync starts over.
            0 -> Log.e("ContactsSync", com.bumptech.glide.e_2.w(json))
            1 -> (target as PeopleListLoader).loadError = error(json)
            2 -> (target as ZagsJournalLoader).lastError2 = error(json)
            6 -> (target as PendingsLoader).pendingError = error(json)
            // The city search's countries and cities become the selector's choices: a country row
            // picks type 4, a city row type 2.
            9 -> {
                val selector = target as CitySelectorView
                val countries = first as List<*>
                val cities = second as List<*>
                SpacesChatsApp.postToMainThread(Runnable {
                    val rows = selector.expandableFields
                    rows.removeAllViews()
                    for (item in countries + cities) {
                        val type = if (item is CountryModel) 4 else 2
                        val id: Int
                        val name: String
                        if (item is CountryModel) {
                            id = item.getOuterId()
                            name = item.name
                        } else {
                            item as CityModel
                            id = item.getOuterId()
                            name = item.name
                        }
                        val row = RightRadioButton(selector.context, id, null, name, false)
                        row.onClick = { _, _ -> CitySelectorView.applySelection(selector, type, id, name) }
                        row.layoutParams = LinearLayout.LayoutParams(-1, -2)
                        rows.addView(row)
                    }
                    rows.visibility = if (rows.childCount > 0) View.VISIBLE else View.GONE
                })
            }
            // A failed profile edit hands the server's text to the edit screen's error handler.
            10 -> (target as (Any?) -> Any?).invoke(com.bumptech.glide.e_2.w(json))
            // The edit widgets of a profile section, parsed for the edit screen.
            11 -> {
                val answer = json ?: return
                val list = BiographyListModel()
                answer.optJSONObject("list")?.let { list.setAttributes(it) }
                val avatar = PreviewPictureModel()
                answer.optJSONObject("avatar_widget")?.let { avatar.setAttributes(it) }
                val dating = WelsarixDatingEditModel()
                answer.optJSONObject("dating_edit")?.let { dating.setAttributes(it) }
                (target as BiographyEditCallback).invoke(
                    jsonList(answer.optJSONArray("biography_widgets")) { PJModel.widget(it) }, list,
                    jsonList(answer.optJSONArray("widgets")) { PJModel.widget(it) },
                    // One entry per widget: its access setting, or null for a widget without one.
                    jsonList(answer.optJSONArray("widgets_accesses")) { ACLSettingsModel().setAttributes(it) },
                    avatar, answer.optInt("photo_id", 0), dating
                )
            }
            12 -> (target as BlacklistLoader).loadError = error(json)
            13 -> (target as ChatMessageLoader).pendingError = error(json)
            // The server erased the contact: it leaves the local table and the open screens.
            14 -> ContactTask(target as ContactModel, 1).run()
            15 -> (target as ContactListLoader).pendingError = error(json)
            16 -> (target as FriendsLoader).apiError = error(json)
            17 -> (target as ContactAttachLoader).pendingError = error(json)
            18 -> (target as MessageListLoader).error = error(json)
            19 -> (target as UserGroupsLoader).apiError = error(json)
            // The adult check was confirmed: the confirmation's follow-up runs on the main thread.
            20 -> SpacesChatsApp.postToMainThread(target as Runnable)
            21 -> (target as TalkMembersLoader).apiError = error(json)
            // The server refused to open the block form: the dialog may be asked for again, and
            // the activity shows why.
            22 -> {
                app.chat.ui.BanDialogFragment.dialogOpen = false
                val activity = target as app.glue.MediaViewerActivity
                SpacesChatsApp.postToMainThread(Runnable {
                    activity.showMessageWithLink(-1, com.bumptech.glide.e_2.w(json), "")
                })
            }
            // A picture's action bar info from the server: its counts, flags and links replace
            // what the viewer built from the picture, as VideoPlayerFragment does for videos.
            24 -> {
                val fragment = target as PictureFragment
                val picture = fragment.picture ?: return
                val info = json?.optJSONObject("info") ?: return
                val bundle = Bundle()
                bundle.putInt("object_type", picture.type)
                bundle.putInt("object_ext_type", picture.extType)
                bundle.putInt("object_id", picture.outerId)
                val voting = info.optJSONObject("votingInfo")?.optJSONObject("${picture.outerId}_${picture.type}")
                if (voting != null) {
                    bundle.putInt("likes", voting.optInt("likes_count"))
                    bundle.putInt("dislikes", voting.optInt("dislikes_count"))
                    bundle.putBoolean("hide_dislike", voting.optInt("hide_dislike", 0) > 0)
                    val vote = voting.optInt("vote")
                    if (vote > 0) bundle.putBoolean("liked", true) else if (vote < 0) bundle.putBoolean("disliked", true)
                }
                bundle.putString("comment_url", info.optString("URL"))
                bundle.putInt("comments_cnt", info.optInt("commentCnt"))
                if (info.has("saveLink")) bundle.putString("add_url", info.optString("saveLink"))
                if (info.optInt("canShare", 0) > 0) {
                    bundle.putBoolean("canShare", true)
                    bundle.putString("url", info.optString("URL"))
                }
                SpacesChatsApp.postToMainThread(Runnable {
                    val actionBarInfo = ActionBarInfo(bundle)
                    fragment.actionBarInfo = actionBarInfo
                    fragment.actionBarView?.setInfo(actionBarInfo)
                })
            }
            // The common links (long-poll host, site suffixes ...) fill the shared InfoModel once.
            25 -> {
                val answer = json ?: return
                (target as InfoModel).setAttributes(answer)
                InfoModel.isLoaded = true
            }
            // The mail events counter was reset on the server: the local count follows, and the shown
            // header's badge with it (a counts answer read before the reset may have drawn the old count).
            // mResetting stays set until the next update, so a counts answer asked for before the reset
            // and come after this one leaves the count as it is.
            26 -> {
                val model = target as TopPanelCountersModel
                model.setCount(3, 0)
                SpacesChatsApp.instance!!.mediaViewer()?.actionBarFragment?.let { model.fillActionBar(it) }
            }
        }
    }

    private fun error(json: JSONObject?): LoadException = LoadException(com.bumptech.glide.e_2.w(json))

    // The widget objects of an answer, in order, for the edit screen to build its fields from.
    // The edit form's widget lists as the models the form reads; a JSON null stays null.
    private fun jsonList(array: JSONArray?, model: (JSONObject) -> PJModel?): ArrayList<PJModel?> {
        val items = ArrayList<PJModel?>()
        if (array != null) {
            for (i in 0 until array.length()) items.add(array.optJSONObject(i)?.let(model))
        }
        return items
    }
}
