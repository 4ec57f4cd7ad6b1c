// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: a listener marker type.
package app.listeners

interface ValueListener
