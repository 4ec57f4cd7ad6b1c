// Stand-in for kotlin-reflect's entries of a type list and its shared empty entry, under the names
// ChatHelpers.withoutEmptyEntries uses; only the library's own code path reaches it.
package app.types

open class TypeEntry

class EmptyTypeEntry private constructor() : TypeEntry() {
    companion object {
        @JvmField val INSTANCE = EmptyTypeEntry()
    }
}
