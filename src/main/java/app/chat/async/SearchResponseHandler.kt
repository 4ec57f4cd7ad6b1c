/*
 * Handles search-related server responses in three ways chosen by kind. Kinds 0 and 1 are built
 * with a Context and a CompletionCallback. They read the response code, post the callback through
 * an EventPost tagged 6 or 8 to the main thread, and show a message when the context is a
 * MediaViewerActivity. Kind 2 is built with a ResultList and a UserGroupsLoader. It turns each
 * entry of the response's list into a group, e-mail or user search model and appends it to the
 * ResultList.
 */
package app.chat.async

import android.content.Context
import callbacks.CompletionCallback
import app.chat.types.TypeNames
import app.glue.MediaViewerActivity
import app.attach.AppUtils
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.models.search_contacts.SearchContactModel
import com.alladex.app.cyrinex.models.search_contacts.SearchEmailModel
import com.alladex.app.cyrinex.models.search_contacts.SearchGroupModel
import com.alladex.app.cyrinex.models.search_contacts.SearchUserModel
import org.json.JSONObject
import app.chat.async.EventPost as CallbackRunner
import app.chat.async.SearchRequest as SearchArgs

class SearchResponseHandler private constructor(
    val kind: Int,
    val target: Any?,
    val baseId: Int,
    val source: Any?
) : Function2<Int, JSONObject?, Unit> {

    /**
     * baseId plus each entry's position becomes that model's list id: baseId 40 gives the third
     * entry id 42.
     */
    constructor(baseId: Int, results: ResultList, loader: UserGroupsLoader) : this(2, results, baseId, loader)

    constructor(context: Context, baseId: Int, callback: CompletionCallback, kind: Int) : this(kind, context, baseId, callback)

    override fun invoke(
        p1: Int,
        p2: JSONObject?
    ) {
        when (kind) {
            0 -> {
                val response = p2
                if (response != null) {
                    val code = response.getInt("code")
                    // The callback is posted before any message, so it still runs when the context
                    // isn't a MediaViewerActivity and the return below skips the message; a null
                    // response skips both the callback and the message.
                    AppUtils.postToMainThread(CallbackRunner(source as CompletionCallback, 6))
                    val context = target as Context
                    // Code 21 shows a formatted string built from the string id that
                    // TypeNames.stringIds maps baseId to, and a missing mapping throws. Any other
                    // code shows text derived from the response.
                    if (code == 21) {
                        var activity: MediaViewerActivity? = null
                        if (context is MediaViewerActivity) activity = context
                        activity ?: return
                        val value = TypeNames.stringIds.get(baseId)!!
                        activity.showMessageWithLink(
                            -1,
                            AppUtils.getFormattedString(2132018267, AppUtils.getString2(value)),
                            ""
                        )
                    } else {
                        var activity: MediaViewerActivity? = null
                        if (context is MediaViewerActivity) activity = context
                        activity ?: return
                        val text = e_2.w(response)
                        activity.showMessageWithLink(-1, text, "")
                    }
                }
            }
            1 -> {
                val response = p2
                if (response != null) {
                    val code = response.getInt("code")
                    AppUtils.postToMainThread(CallbackRunner(source as CompletionCallback, 8))
                    val context = target as Context
                    if (code == 21) {
                        var activity: MediaViewerActivity? = null
                        if (context is MediaViewerActivity) activity = context
                        activity ?: return
                        val value = TypeNames.stringIds.get(baseId)!!
                        activity.showMessageWithLink(
                            -1,
                            AppUtils.getFormattedString(2132018267, AppUtils.getString2(value)),
                            ""
                        )
                    } else {
                        var activity: MediaViewerActivity? = null
                        if (context is MediaViewerActivity) activity = context
                        activity ?: return
                        val text = e_2.w(response)
                        activity.showMessageWithLink(-1, text, "")
                    }
                }
            }
            else -> {
                // A null response or a missing list throws here, outside the per-entry try.
                val response = p2!!
                val items = response.getJSONArray("list")
                val size = items.length()
                val accumulator = target as ResultList
                for (i in 0 until size) {
                    try {
                        var model: SearchContactModel
                        // An entry with members_cnt_string is a group, an entry without avatar is
                        // an e-mail contact that also needs text_addr, and any other entry is a
                        // user.
                        if (items.getJSONObject(i).has("members_cnt_string")) {
                            model = SearchGroupModel(items.getJSONObject(i))
                            model.setListId(baseId + i)
                        } else {
                            if (!items.getJSONObject(i).has("avatar")) {
                                // Entries without an avatar are e-mail contacts, skipped once the search is finished
                                if (((source as UserGroupsLoader).args!! as SearchArgs).finished) continue
                                // Skipped entries leave gaps in the list ids, because ids come
                                // from the position i and not from how many models were added.
                                if (!items.getJSONObject(i).has("text_addr")) continue
                                model = SearchEmailModel(items.getJSONObject(i))
                                model.setListId(baseId + i)
                            } else {
                                model = SearchUserModel(items.getJSONObject(i))
                                model.setListId(baseId + i)
                            }
                        }
                        accumulator.add(model)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
