// Stand-in for kotlin-reflect's reading of a class's @Metadata header (ReflectKotlinClass and its
// annotation visitors), which ChatHelpers.createReflectClass runs under these names; only the
// library's own code path reaches it.
package app.dispatch

import app.metadata.HeaderVisitor
import app.visitors.AnnotationArgumentVisitor

/** Reads the older header annotation's arguments (version, data, strings) into the header visitor. */
class DispatchVisitor(val kind: Int, private val header: HeaderVisitor) : AnnotationArgumentVisitor {
    override fun visit(name: String?, value: Any?) {
        when (name) {
            "version" -> header.versionArray = value as? IntArray
            "data" -> header.data = (value as? Array<*>)?.map { it.toString() }?.toTypedArray()
            "strings" -> header.strings = (value as? Array<*>)?.map { it.toString() }?.toTypedArray()
        }
    }
}
