// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: told whether a value is to be kept.
package app.persist

interface PersistCallback { fun persistIfRequested(persist: Boolean) }
