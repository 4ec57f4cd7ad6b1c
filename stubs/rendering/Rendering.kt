// Stand-in for kotlin-reflect's descriptor renderer options (DescriptorRendererOptionsImpl, whose
// properties are observable ones that a copy re-creates) under the names
// app.chat.ui.TextareaDeferredAction (kind 24) uses.
package rendering

class ReflectHolder(@JvmField val options: RenderOptions)

class RenderOptions {
    @JvmField var excludedNames: Set<Any?> = emptySet()
    @JvmField var locked = false
}

// One option's value, owned by the options it belongs to
class OptionProperty(@JvmField val initialValue: Any?, @JvmField val owner: RenderOptions)
