// Stand-ins for a library's graph nodes that app.chat.callbacks.ResponseCallback kind 19 compares (no
// app code constructs that kind): a node, and the plain node a pair of them is matched against.
package app.nodes

interface Node

open class BasicNode : Node
