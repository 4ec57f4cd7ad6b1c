// Stand-in for kotlin-reflect's ReflectKotlinClass and its header under invented names: the class and the
// kind its metadata gives (app.chats.async.DispatchLambda kind 21).
package kotlinclasses

class ClassHeader(@JvmField val kind: headers.ClassKind)

class ClassDescriptorRef(@JvmField val klass: Class<*>, @JvmField val header: ClassHeader)
