// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: the session event logger that encodes its events.
package app.logging

class EncoderHolder
