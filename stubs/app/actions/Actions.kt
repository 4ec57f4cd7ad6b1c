// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: the transport store's query action and a media session's action set.
package app.actions

class Action(@JvmField val kind: Int)

class ActionSet
