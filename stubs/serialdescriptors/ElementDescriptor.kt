// Stand-in for a serialization library's element descriptor under the name
// app.chat.ui.TextareaDeferredAction (kind 19) uses.
package serialdescriptors

class ElementDescriptor
