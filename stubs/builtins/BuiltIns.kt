// Stand-ins for kotlin-reflect's built-in type checks under invented names (app.chats.async.DispatchLambda
// kind 23): primitiveTypeOf gives the primitive type a classifier is, null for any other; TARGET is
// java.lang.annotation.Target's name.
package builtins

object BuiltInTypes {
    private val primitives = setOf("Boolean", "Char", "Byte", "Short", "Int", "Float", "Long", "Double")

    @JvmStatic
    fun primitiveTypeOf(classifier: Any?): String? = classifier?.toString()?.takeIf { it in primitives }
}

object TypeNames {
    @JvmField
    val TARGET = names.FqName("java.lang.annotation.Target")
}
