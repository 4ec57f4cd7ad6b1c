// Stand-in under a generated name for the ArrayMap of fragment transition names (app.core.DispatchRunnable kind 28).
package v

open class b_2 : HashMap<String, String>()
