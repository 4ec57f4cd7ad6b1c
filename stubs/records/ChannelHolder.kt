// Stand-in for kotlinx.coroutines' channel internals (a closable element queue, its closed marker,
// the holder of a channel, the undelivered-element handler and the exception hand-off), which
// LambdaCallback kinds 3 and 4 run; only the library's own code path reaches them.
package records

class ChannelHolder(@JvmField val channel: Any?)
