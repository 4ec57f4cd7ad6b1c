// Stand-in for the annotation class ids that kotlin-reflect's binary class reader looks for; MARKER is the
// annotation whose presence app.multi.DelegatingHelper's visitor kind records.
package app.jvm

import app.names.ClassId
import app.names.FqName

object AnnotationIds {
    @JvmField val MARKER: ClassId = ClassId.topLevel(FqName("kotlin.jvm.internal.SourceDebugExtension"))
}
