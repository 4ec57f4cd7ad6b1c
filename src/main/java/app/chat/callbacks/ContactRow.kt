/*
 * Holds one contact's id, type byte, title and subtitle, and joins them comma-separated.
 */
package app.chat.callbacks

class ContactRow(val id: Int, val type: Byte, val title: String?, val subtitle: String?) {
    override fun toString(): String {
        return StringBuilder().append(id).append(",").append(type.toInt()).append(",").append(subtitle).append(",").append(title).toString()
    }
}
