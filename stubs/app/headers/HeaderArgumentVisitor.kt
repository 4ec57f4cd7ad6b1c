// Stand-in for kotlin-reflect's reading of a class's @Metadata header (ReflectKotlinClass and its
// annotation visitors), which ChatHelpers.createReflectClass runs under these names; only the
// library's own code path reaches it.
package app.headers

import app.metadata.HeaderKind
import app.metadata.HeaderVisitor
import app.visitors.AnnotationArgumentVisitor

/** Reads @Metadata's arguments (k, mv, d1, d2, xs, xi) into the header visitor. */
class HeaderArgumentVisitor(private val header: HeaderVisitor) : AnnotationArgumentVisitor {
    override fun visit(name: String?, value: Any?) {
        when (name) {
            "k" -> header.kind = HeaderKind.values().getOrNull((value as? Int) ?: 0) ?: HeaderKind.UNKNOWN
            "mv" -> header.versionArray = value as? IntArray
            "d1" -> header.data = (value as? Array<*>)?.map { it.toString() }?.toTypedArray()
            "d2" -> header.strings = (value as? Array<*>)?.map { it.toString() }?.toTypedArray()
            "xs" -> header.extraString = value as? String
            "xi" -> header.flags = (value as? Int) ?: 0
        }
    }
}
