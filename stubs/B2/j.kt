// Stand-in for the Play services transport runtime's TransportContext under its generated name: the backend
// and priority that one batch of events is uploaded for (app.chats.async.FragmentTask kind 2 carries it).
package B2

class j(@JvmField val backendName: String = "", @JvmField val priority: Int = 0)
