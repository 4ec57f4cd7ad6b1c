// Stand-in for kotlin-reflect's FqName and ClassId.topLevel under the names app.reflect2 uses.
package app.names

class FqName(private val text: String) {
    override fun toString() = text
}

object FqNameRegistry {
    @JvmStatic fun of(name: FqName): Any = name
}
