// Stand-ins for kotlin-reflect's built-in type checks under invented names (app.chats.async.DispatchLambda
// kind 23): primitiveTypeOf gives the primitive type a classifier is, null for any other; TARGET is
// java.lang.annotation.Target's name.
// And for kotlin-reflect's built-in names and module capabilities (StandardNames,
// ReflectionTypes' capability key) under the names app.chat.ui.TextareaDeferredAction uses.
package builtins

import naming.Name

object BuiltInTypes {
    private val primitives = setOf("Boolean", "Char", "Byte", "Short", "Int", "Float", "Long", "Double")

    @JvmStatic
    fun primitiveTypeOf(classifier: Any?): String? = classifier?.toString()?.takeIf { it in primitives }
}

object TypeNames {
    @JvmField
    val TARGET = names.FqName("java.lang.annotation.Target")
}

object BuiltInNames {
    @JvmField val enumClass = "kotlin.annotation.AnnotationRetention"
    // The names a copied renderer's options always leave out
    @JvmField val firstExcluded: Name = Name.of("kotlin.internal.NoInfer")
    @JvmField val secondExcluded: Name = Name.of("kotlin.internal.Exact")
}

object CapabilityKeys {
    // The key a module's package view is looked up under
    @JvmField val key = Any()
}
