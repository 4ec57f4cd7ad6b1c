// Stand-in for the transport runtime's WorkInitializer under its generated name (its fields are private in the
// real class), as app.chat.callbacks.DispatchTask2 kind 11 (no app code constructs that kind) uses it: d is the
// synchronization guard the holder's critical section is run under.
package H2

class k(@JvmField val d: Any?)
