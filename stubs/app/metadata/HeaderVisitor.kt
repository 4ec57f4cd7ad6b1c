// Stand-in for kotlin-reflect's reading of a class's @Metadata header (ReflectKotlinClass and its
// annotation visitors), which ChatHelpers.createReflectClass runs under these names; only the
// library's own code path reaches it.
package app.metadata

import app.lookup.ClassId

enum class HeaderKind { UNKNOWN, CLASS, FILE_FACADE, SYNTHETIC_CLASS, MULTIFILE_CLASS, MULTIFILE_CLASS_PART }

/** Collects the header's fields while its annotation's arguments are visited. */
class HeaderVisitor {
    @JvmField var versionArray: IntArray? = null
    @JvmField var extraString: String? = null
    @JvmField var flags = 0
    @JvmField var data: Array<String>? = null
    @JvmField var strings: Array<String>? = null
    @JvmField var incompatibleData: Array<String>? = null
    @JvmField var kind: HeaderKind? = null
    @JvmField var extraStrings: Array<String>? = null

    companion object {
        @JvmField var skipKindLookup = false
        @JvmField val kindsByClassId = HashMap<ClassId, HeaderKind>()
    }
}
