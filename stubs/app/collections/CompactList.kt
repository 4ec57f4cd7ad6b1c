// Stand-in for a library's small array list (kotlin-reflect's SmartList) under the name
// ChatHelpers.withoutEmptyEntries uses; only the library's own code path reaches it.
package app.collections

class CompactList<T> : ArrayList<T>()
