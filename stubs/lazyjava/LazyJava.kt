// Stand-in for kotlin-reflect's lazy Java package scope (its package fragment, the binary classes of
// it, the context whose components make a scope per class) under the names
// app.chat.ui.TextareaDeferredAction (kind 18) uses.
package lazyjava

class ResolverHolder(@JvmField val packageFragment: PackageFragment, @JvmField val context: Context) {
    class PackageFragment(@JvmField val binaryClasses: Any?)
    class Context(@JvmField val components: Any?)
}

object PropertyRefs {
    // The delegated properties of the package fragment, the binary classes first
    @JvmField val delegatedProperties: Array<Any?> = arrayOf("binaryClasses")
}
