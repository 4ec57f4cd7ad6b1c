// Stand-in for Google's datatransport logging helper under its generated name: l gives a log tag.
package x6

object a_2 {
    @JvmStatic
    fun l(tag: String): String = "TRuntime.$tag"
}
