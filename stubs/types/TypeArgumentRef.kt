// Stand-in for kotlin-reflect's type projection under the name app.chat.ui.TextareaDeferredAction uses.
package types

class TypeArgumentRef(@JvmField val type: Any?)
