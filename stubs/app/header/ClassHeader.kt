// Stand-in for kotlin-reflect's reading of a class's @Metadata header (ReflectKotlinClass and its
// annotation visitors), which ChatHelpers.createReflectClass runs under these names; only the
// library's own code path reaches it.
package app.header

import app.metadata.HeaderKind
import app.versions.MetadataVersion

class ClassHeader(
    @JvmField val kind: HeaderKind,
    @JvmField val version: MetadataVersion,
    @JvmField val data: Array<String>?,
    @JvmField val incompatibleData: Array<String>?,
    @JvmField val strings: Array<String>?,
    @JvmField val extraString: String?,
    @JvmField val flags: Int
)
