// Stand-in for the holder of a toast's length that app.dispatch2.ActionRunnable kinds 4-5 show a
// message with. The push notifiers (ChatMessageHandler, MailNotifier) named these kinds for their
// thumbnail, which is no toast: they load it through the image loader, and no code builds kinds 4-5.
package notify

class MessageNotifier(@JvmField val length: Int)
