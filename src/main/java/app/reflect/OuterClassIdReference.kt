/*
 * Wraps ClassId.outerClassId as a one-argument function object for higher-order calls.
 */
package app.reflect

import kotlin.reflect.jvm.internal.impl.name.ClassId

object OuterClassIdReference : Function1<ClassId, Any?> {
    override fun invoke(obj: ClassId): Any? {
        return obj.outerClassId
    }
}
