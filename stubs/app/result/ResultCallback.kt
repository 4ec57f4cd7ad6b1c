// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: told an activity's result.
package app.result

interface ResultCallback { fun onActivityResult(obj: Any?) }
