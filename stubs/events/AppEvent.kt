// Stand-in for an event a library's dispatcher hands on (TaskRunnable kind 1).
package events

class AppEvent(@JvmField val name: String?, @JvmField val value: Any?)
