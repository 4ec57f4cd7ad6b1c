/*
 * Reply draft state as five LiveData fields, filled in by ReplyViewModel.getItem. Each field is
 * lateinit, so equals, hashCode and toString throw if any of them is read before it is set.
 */
package app.chat.ui

import androidx.lifecycle.MutableLiveData

class ReplyItem {
    lateinit var isPrivate: MutableLiveData<Boolean>
    lateinit var text: MutableLiveData<String>
    lateinit var attachments: MutableLiveData<MutableList<Any>>
    lateinit var attachmentUri: MutableLiveData<String>
    lateinit var repliedUser: MutableLiveData<RepliedUser>

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ReplyItem) return false

        // These compare the LiveData holders, not their current values; MutableLiveData does not
        // override equals, so two items holding equal values in separate holders are unequal.
        if (isPrivate != other.isPrivate) return false
        if (text != other.text) return false
        if (attachments != other.attachments) return false
        if (attachmentUri != other.attachmentUri) return false
        if (repliedUser != other.repliedUser) return false

        return true
    }

    override fun hashCode(): Int {
        var result = isPrivate.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + attachments.hashCode()
        result = 31 * result + attachmentUri.hashCode()
        result = 31 * result + repliedUser.hashCode()
        return result
    }

    override fun toString(): String {
        return "Item(private=${isPrivate}, text=${text}, attachments=${attachments}" +
            ", attachmentUri=$attachmentUri, repliedUser=$repliedUser)"
    }
}
