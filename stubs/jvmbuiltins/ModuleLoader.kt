// Stand-in for kotlin-reflect's JvmBuiltIns settings initializer under the name
// app.chat.ui.TextareaDeferredAction (kind 6) uses.
package jvmbuiltins

class ModuleLoader(@JvmField var initializer: (() -> Any?)?)
