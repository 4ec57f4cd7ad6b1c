/*
 * Holds reply drafts keyed by string; getItem creates one with empty defaults on first access, so
 * callers never get null.
 */
package app.chat.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ReplyViewModel : ViewModel() {

    val entries: HashMap<String, ReplyItem> = hashMapOf()

    fun addAttachments(key: String, list: List<Any?>) {
        val item = getItem(key).attachments

        // addAll changes the list inside the LiveData without notifying observers, so the same
        // list is assigned again to make them fire; null entries are dropped first.
        item.value?.addAll(list.filterNotNull())
        item.value = item.value
    }

    fun getItem(key: String): ReplyItem = entries.getOrPut(key) {
        ReplyItem().also {
            it.isPrivate = MutableLiveData(false)
            it.text = MutableLiveData("")
            it.attachments = MutableLiveData(arrayListOf())
            it.attachmentUri = MutableLiveData("")
            it.repliedUser = MutableLiveData(RepliedUser("", 0, 0))
        }
    }
}
