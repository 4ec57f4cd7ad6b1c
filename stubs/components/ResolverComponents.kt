// Stand-in for kotlin-reflect's Java resolver components (the deserialized descriptor resolver
// that makes a member scope per binary class) under the name app.chat.ui.TextareaDeferredAction uses.
package components

import binary.BinaryClass
import lazyjava.ResolverHolder
import scopes.Scope

class ResolverComponents(@JvmField val resolver: Resolver) {
    interface Resolver {
        fun createScope(packageFragment: ResolverHolder.PackageFragment, binaryClass: BinaryClass): Scope?
    }
}
