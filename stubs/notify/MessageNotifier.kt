// Stand-in for the holder of a toast's length that app.dispatch2.ActionRunnable kinds 4-5 show a
// message with; no app code constructs those kinds.
package notify

class MessageNotifier(@JvmField val length: Int)
