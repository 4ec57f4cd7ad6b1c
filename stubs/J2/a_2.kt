// Stand-in for the Play services transport runtime's SynchronizationException under its generated name:
// thrown when the guard cannot take its lock.
package J2

class a_2(message: String? = null, cause: Throwable? = null) : RuntimeException(message, cause)
