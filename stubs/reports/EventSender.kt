// Stand-in for Google's datatransport forced sender, which only that library's code reaches
// (app.chat.callbacks.UiActionRunnable kind 23): the transport whose pending events it uploads.
package reports

class EventSender(@JvmField val transport: Any?)
