// Stand-in for kotlin-reflect's module capabilities and lazily made values under the names
// app.chat.ui.TextareaDeferredAction (kinds 4, 7) uses.
package descriptors

interface ModuleHolder {
    fun getCapability(key: Any): Any?
}

// A value made from its input by the factory when first asked for
class LazyWrapper(@JvmField val factory: (Any?) -> Any, @JvmField val input: Any?)
