// Stand-in for kotlin-reflect's ReflectKotlinClass.create under an invented name: the class's reader when
// the class carries Kotlin metadata, else null (app.chats.async.DispatchLambda kind 21).
package app.utils

object KotlinClassReader {
    @JvmStatic
    fun create(klass: Class<*>): kotlinclasses.ClassDescriptorRef? =
        if (klass.isAnnotationPresent(Metadata::class.java)) {
            val kind = klass.getAnnotation(Metadata::class.java)!!.kind
            kotlinclasses.ClassDescriptorRef(klass, kotlinclasses.ClassHeader(if (kind == 1) headers.ClassKind.CLASS else headers.ClassKind.OTHER))
        } else null
}
