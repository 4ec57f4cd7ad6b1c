// Stand-in for kotlin-reflect's classId helper (DescriptorUtils.getClassId) under an invented name: the id
// of a class descriptor that is a Java class wrapper (app.chats.async.DispatchLambda kind 20).
package app.classids

object ClassIdUtil {
    @JvmStatic
    fun classIdOf(owner: Any?): names.ClassId? =
        (owner as? reflectjava.JavaClassWrapper)?.let { reflectjava.JavaClassMapper.classIdOf(it.klass) }
}
