// Stand-in for kotlin-reflect's module parts (a package view, the composite of the dependencies'
// package providers) under the names app.chat.ui.TextareaDeferredAction uses.
package modules

class PackageDescriptor(@JvmField val value: Any?)

// The package providers of all dependency modules, asked in order
class CompositeProvider(@JvmField val providers: List<Any>, @JvmField val debugName: String) {
    override fun toString() = debugName
}
