// Stand-in for OkHttp's Huffman object (okhttp3.internal.http2) under its generated name, whose code tree
// is private there: c is the root that hpack.Reader starts each symbol from. The stand-in's tree is empty.
package ua

object y_2 {
    @JvmField val c = C.g_2()
}
