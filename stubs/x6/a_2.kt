// Stand-in under a generated name for Google's datatransport logging helper (l gives a log tag).
package x6

class a_2 {
    companion object {
        @JvmStatic
        fun l(tag: String): String = "TRuntime.$tag"
    }
}
