// Stand-in for OkHttp's private Huffman.Node (okhttp3.internal.http2) under its generated name: a node of
// the HPACK Huffman code tree that hpack.Reader walks; u holds the 256 children of an inner node, a leaf
// has none and carries its symbol s and the bit count t of its code's last byte.
package C

class g_2(@JvmField val u: Array<g_2?>?, @JvmField val s: Int, @JvmField val t: Int) {
    constructor() : this(arrayOfNulls(256), 0, 0)
}
