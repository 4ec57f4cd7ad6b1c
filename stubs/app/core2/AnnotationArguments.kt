// Stand-in for kotlin-reflect's ReflectClassStructure.processAnnotationArguments: each element of an annotation
// handed to the argument visitor by name, read through reflection, then the visitor's end.
package app.core2

import app.annotations.ArgumentVisitor

object AnnotationArguments {
    @JvmStatic
    fun visit(visitor: ArgumentVisitor, annotation: Annotation, annotationType: Class<*>) {
        for (method in annotationType.declaredMethods) {
            val value = try {
                method.invoke(annotation)
            } catch (e: IllegalAccessException) {
                continue
            }
            visitor.visit(method.name, value)
        }
        visitor.visitEnd()
    }
}
