// Stand-in for kotlin-reflect's Java annotation arguments (an enum entry argument, an array argument)
// under the names app.chat.ui.TextareaDeferredAction uses.
package javaelements

// An enum entry named in an annotation argument
class EnumEntry(@JvmField val name: String)

class ClassRefSimple(@JvmField val entry: EnumEntry)

class ClassRefList(private val values: List<Any?>) {
    fun elements(): List<Any?> = values
}
