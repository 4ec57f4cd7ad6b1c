// Stand-in for kotlin-reflect's FqName.tail: a name less a leading prefix.
package app.naming

import app.names.FqName

object FqNameUtils {
    // "a.b.C" less "a" gives "b.C"; a name less itself gives the root; a name not under the prefix stays whole
    @JvmStatic
    fun tail(fqName: FqName, prefix: FqName): FqName {
        val name = fqName.asString()
        val start = prefix.asString()
        return when {
            prefix.isRoot() -> fqName
            name == start -> FqName("")
            name.startsWith("$start.") -> FqName(name.substring(start.length + 1))
            else -> fqName
        }
    }
}
