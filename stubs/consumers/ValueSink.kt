// Stand-in for a library's value consumer, reached only by TaskRunnable kind 28.
package consumers

fun interface ValueSink { fun accept(value: Any?) }
