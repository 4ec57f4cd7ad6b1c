// Stand-in for the tracker whose state WorkManager hands to its constraint listeners
// (app.dispatch2.ActionRunnable kind 0).
package app.dispatch2

class ConfigContainer(@JvmField @Volatile var state: Any? = null)
