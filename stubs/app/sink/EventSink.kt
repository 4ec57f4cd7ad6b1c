// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: an event sink marker type.
package app.sink

interface EventSink
