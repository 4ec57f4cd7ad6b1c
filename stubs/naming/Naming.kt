// Stand-in for kotlin-reflect's names (Name, ClassId) under the names app.chat.ui.TextareaDeferredAction uses.
package naming

class Name private constructor(private val text: String) {
    fun asString() = text
    override fun toString() = text
    override fun equals(other: Any?) = other is Name && other.text == text
    override fun hashCode() = text.hashCode()

    companion object {
        @JvmStatic fun of(text: String) = Name(text)
    }
}

// A class named by its fully qualified name
class ClassId private constructor(private val fqName: String) {
    override fun toString() = fqName

    companion object {
        @JvmStatic fun of(fqName: String) = ClassId(fqName)
    }
}
