// Stand-in for Glide's DefaultImageHeaderParser.Reader under the name app.holder.MultiRoleHolder's stream kind
// implements: bytes and shorts read from an image header, and skipping.
package streams

interface StreamSource {
    fun readShort(): Short
    fun readInt(): Int
    fun skip(count: Long): Long
}
