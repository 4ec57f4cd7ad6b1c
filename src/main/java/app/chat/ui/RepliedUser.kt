/*
 * Value holder for the user and message a reply points at; equals and hashCode both use id, name
 * and msgId, so two instances match only when all three fields match.
 */
package app.chat.ui

class RepliedUser(val name: String, val id: Int, val msgId: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is RepliedUser) return false

        if (id != other.id) return false
        if (name != other.name) return false

        return msgId == other.msgId
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + msgId.hashCode()
        return result
    }

    override fun toString(): String {
        return "RepliedUser(id=$id, name=$name, msgId=$msgId)"
    }
}
