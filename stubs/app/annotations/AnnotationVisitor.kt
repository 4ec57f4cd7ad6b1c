// Stand-in for kotlin-reflect's binary-class annotation visitors (KotlinJvmBinaryClass.AnnotationVisitor and
// AnnotationArgumentVisitor) under the names app.multi.DelegatingHelper and app.lambdas.CaseLambda use.
package app.annotations

import app.names.ClassId
import app.source.SourceElement

interface AnnotationVisitor {
    // Called for each annotation of a class; a visitor for its arguments, or null to skip them
    fun findTypeAlias(classId: ClassId, source: SourceElement): ArgumentVisitor?
}

/** Receives an annotation's arguments by name. */
interface ArgumentVisitor {
    fun visit(name: String?, value: Any?)
    fun visitEnd()
}
