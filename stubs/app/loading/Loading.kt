// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: a load's pending result and its value.
package app.loading

class PendingResult

class ResultValue(@JvmField val value: Any?)
