// Stand-in for kotlin-reflect's built-in names and module capabilities (StandardNames,
// ReflectionTypes' capability key) under the names app.chat.ui.TextareaDeferredAction uses.
package builtins

import naming.Name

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
