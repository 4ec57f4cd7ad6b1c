// Stand-in for a library's listener-owning holder under its generated name, as
// app.chat.callbacks.DispatchTask2 kind 11 (no app code constructs that kind) uses it: d is the
// registry (I2.j) the holder's callback is added to.
package H2

class k(@JvmField val d: Any?)
