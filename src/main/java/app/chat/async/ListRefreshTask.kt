/*
 * Applies one loaded result to a screen, with kind choosing the target: 0 reconciles a contact
 * with a contact list loader, 1 merges pictures into a picture viewer, and any other kind merges
 * videos into a media pager. The fields are shared across cases, so position and count mean
 * different things in each.
 */
package app.chat.async

import app.chat.async.ListQueryRequest as ContactsListState
import app.chat.ui.MediaPagerFragment
import com.alladex.app.cyrinex.models.files.PictureModel
import com.alladex.app.cyrinex.models.files.VideoModel
import app.chat.ui.PictureViewerFragment
import com.alladex.app.cyrinex.models.mail.ContactModel
import androidx.fragment.app.Fragment

class ListRefreshTask : Runnable {

    val kind: Int
    val owner: Any
    val position: Int
    val payload: Cloneable
    val count: Int

    constructor(adapter: ContactListLoader, position: Int, contact: ContactModel, count: Int) {
        this.kind = 0
        this.owner = adapter
        this.position = position
        this.payload = contact
        this.count = count
    }

    constructor(fragment: Fragment, position: Int, count: Int, items: ArrayList<*>, kind: Int) {
        this.kind = kind
        this.owner = fragment
        this.position = position
        this.count = count
        this.payload = items
    }

    override fun run() {
        when (kind) {
            0 -> runCase0()
            1 -> runCase1()
            else -> runCase2()
        }
    }

    /**
     * Only list types 0, 2 and 3 act; any other type returns. If position equals the list type,
     * the contact is shown. Otherwise the model whose id equals count is removed; for example,
     * position 2 on a type 0 list removes it.
     */
    private fun runCase0() {
        val adapter = owner as ContactListLoader
        val contact = payload as ContactModel
        val type = (adapter.stateSource!! as ContactsListState).type

        val pos: Int = when (type) {
            0 -> 0
            2 -> 2
            3 -> 3
            else -> return
        }

        if (pos == position) {
            adapter.toScreen(contact)
        } else {
            val adapter2 = adapter.adapter
            val existing = adapter2.data.findById(count) as ContactModel?
            if (existing != null) {
                adapter2.removeModel(existing)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun runCase1() {
        val frag = owner as PictureViewerFragment
        val items = payload as ArrayList<PictureModel>
        frag.offset = position
        frag.count = count
        items.addAll(frag.pictures)

        val size = items.size
        val limit = 40
        if (size > limit) {
            frag.setPictures(ArrayList(items.subList(0, limit)))
        } else {
            frag.setPictures(items)
        }
        frag.loading = false
    }

    @Suppress("UNCHECKED_CAST")
    private fun runCase2() {
        val pagerActivity = owner as MediaPagerFragment
        val items = payload as ArrayList<VideoModel>
        pagerActivity.totalCount = position
        pagerActivity.offset = count
        items.addAll(pagerActivity.items!!)

        val size = items.size
        if (size > 40) {
            pagerActivity.updateItems(ArrayList(items.subList(0, 40)))
        } else {
            pagerActivity.updateItems(items)
        }
        pagerActivity.loadingMore = false
    }
}
