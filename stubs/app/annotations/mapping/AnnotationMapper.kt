// Stand-in for kotlin-reflect's JavaAnnotationMapper: a Java annotation as a descriptor in its context.
package app.annotations.mapping

import app.reflect.JavaAnnotation

class MappedAnnotation(@JvmField val annotation: JavaAnnotation, @JvmField val context: Any?, @JvmField val owner: Any?)

object AnnotationMapper {
    @JvmStatic
    fun mapAnnotation(annotation: JavaAnnotation, context: Any?, owner: Any?): Any? = MappedAnnotation(annotation, context, owner)
}
