// Stand-in for kotlin-reflect's annotation loading (AbstractBinaryClassAnnotationLoader, the lazy Java annotation
// descriptors, the member annotation storage) under the names app.lambdas.CaseLambda's reflection cases (11, 19)
// use; only the members they call.
package app.annotations

import app.names.ClassId
import app.reflect.runtime.ReflectAnnotationSource

/** Loads one annotation of a class member into the result list; a visitor for its arguments. */
interface BinaryAnnotationLoader {
    fun loadAnnotation(classId: ClassId, source: ReflectAnnotationSource, result: ArrayList<Any?>): ArgumentVisitor?
}
