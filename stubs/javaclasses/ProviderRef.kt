// Stand-in for kotlin-reflect's lazy Java class lookup (a finder asked for one class) under the names
// app.chat.ui.TextareaDeferredAction (kind 9) uses.
package javaclasses

class ProviderRef(@JvmField val source: Finder, @JvmField val target: Any?) {
    interface Finder {
        fun find(target: Any?): Found
    }

    interface Found {
        fun unwrap(): Any?
    }
}
