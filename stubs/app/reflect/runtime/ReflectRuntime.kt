// Stand-in for kotlin-reflect's runtime classes: a reflected class (ReflectKotlinClass) and an annotation as a
// source element (RuntimeSourceElement over ReflectJavaAnnotation).
package app.reflect.runtime

class ReflectClass(@JvmField val klass: Class<*>)

class ReflectAnnotationSource(@JvmField val annotation: Annotation)
