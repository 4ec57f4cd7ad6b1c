// Stand-in for kotlin-reflect's FqName and ClassId.topLevel under the names app.reflect2 uses.
package app.names

class FqName(private val text: String) {
    fun isRoot(): Boolean = text.isEmpty()
    // The name without its last segment: "a.b.C" gives "a.b", a one-segment name the root
    fun parent(): FqName = FqName(text.substringBeforeLast('.', ""))
    fun shortName(): String = text.substringAfterLast('.')
    fun asString(): String = text
    override fun toString() = text
    override fun equals(other: Any?) = other is FqName && other.text == text
    override fun hashCode() = text.hashCode()
}

object FqNameRegistry {
    @JvmStatic fun of(name: FqName): Any = name
}
