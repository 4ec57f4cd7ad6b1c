// Stand-ins for kotlin-reflect's runtime Java model (ReflectJavaClass, ReflectJavaField and the class id
// of a Class) under invented names (app.chats.async.DispatchLambda kinds 20-21).
package reflectjava

import names.ClassId
import names.FqName

open class JavaClassWrapper(@JvmField val klass: Class<*>) {
    fun fqName(): FqName = FqName(klass.name.replace('$', '.'))
}

open class FieldDescriptor(@JvmField val field: java.lang.reflect.Field)

object JavaClassMapper {
    /** A class's id: its package, and its name relative to the package with $ read as a nesting dot. */
    @JvmStatic
    fun classIdOf(klass: Class<*>): ClassId {
        val packageName = klass.name.substringBeforeLast('.', "")
        val relative = klass.name.substringAfterLast('.').replace('$', '.')
        return ClassId(FqName(packageName), FqName(relative), klass.isLocalClass || klass.isAnonymousClass)
    }
}
