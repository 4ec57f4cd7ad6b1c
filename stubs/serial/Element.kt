// Stand-in for a serialization library's element of a descriptor under the name
// app.chat.ui.TextareaDeferredAction (kind 19) uses.
package serial

class Element
