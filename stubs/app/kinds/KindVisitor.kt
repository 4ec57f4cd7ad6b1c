// Stand-in for kotlin-reflect's reading of a class's @Metadata header (ReflectKotlinClass and its
// annotation visitors), which ChatHelpers.createReflectClass runs under these names; only the
// library's own code path reaches it.
package app.kinds

import app.metadata.HeaderVisitor
import app.visitors.AnnotationArgumentVisitor

/** Reads the version of a header known by its annotation class alone. */
class KindVisitor(val kind: Int, private val header: HeaderVisitor) : AnnotationArgumentVisitor {
    override fun visit(name: String?, value: Any?) {
        if (name == "version") header.versionArray = value as? IntArray
    }
}
