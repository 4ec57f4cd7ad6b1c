// Stand-in for kotlin-reflect's SmartSet: a small insertion-ordered set.
package app.collections

class CompactSet : MutableSet<Any?> by LinkedHashSet()
