// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: a payload and its handler.
package app.payload

class Payload

class PayloadHandler
