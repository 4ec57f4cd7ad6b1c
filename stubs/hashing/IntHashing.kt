// Stand-in for the enum hashing that WorkManager's WorkSpec.IdAndState uses (a library internal):
// app.core2.IdAndState keeps the work state as its Int ordinal, whose hash is the value itself.
package hashing

object IntHashing {
    @JvmStatic
    fun hash(value: Int): Int = value
}
