/*
 * Decodes HPACK header block pieces from source: readInt reads prefixed integers, readByteString
 * reads raw or Huffman-coded strings, and getName looks an index up in the static table and then
 * in the dynamic table. The dynamic table fills from its end toward index 0, so live entries sit
 * from nextHeaderIndex + 1 to the last slot, newest first. insertIntoDynamicTable evicts the
 * oldest entries through evictToRecoverBytes and doubles the array when it is full.
 */
package hpack

import java.io.EOFException
import java.io.IOException

class Reader {
    @JvmField
    var headerList: ArrayList<okhttp3.internal.http2.Header>? = null

    @JvmField
    var source: okio.BufferedSource? = null

    @JvmField
    var headerCount: Int = 0

    @JvmField
    var nextHeaderIndex: Int = 0

    @JvmField
    var dynamicTable: Array<okhttp3.internal.http2.Header?>? = null

    @JvmField
    var dynamicTableByteCount: Int = 0

    @JvmField
    var maxDynamicTableByteCount: Int = 0

    /**
     * Removes entries from the last slot downward, oldest first, until at least bytes are freed,
     * then shifts the survivors up so they again end at the last slot. Example: size 8, three
     * 40-byte entries in slots 5 to 7 and bytes 50 evict slots 7 and 6, move slot 5 to 7 and set
     * nextHeaderIndex to 6. Zero or negative bytes evict nothing.
     */
    fun evictToRecoverBytes(bytes: Int): Int {
        var bytes = bytes
        var evictedCount = 0
        if (bytes > 0) {
            run {
                var j = dynamicTable!!.size - 1
                while (j >= nextHeaderIndex && bytes > 0) {
                    bytes -= dynamicTable!![j]!!.hpackSize
                    dynamicTableByteCount -= dynamicTable!![j]!!.hpackSize
                    headerCount--
                    evictedCount++
                    j--
                }
            }
            System.arraycopy(dynamicTable!!, nextHeaderIndex + 1, dynamicTable!!, nextHeaderIndex + 1 + evictedCount,
                headerCount)
            nextHeaderIndex += evictedCount
        }
        return evictedCount
    }

    @Throws(IOException::class)
    fun getName(index: Int): okio.ByteString {
        return if (index >= 0 && index <= okhttp3.internal.http2.Hpack.STATIC_HEADER_TABLE.size - 1) {
            okhttp3.internal.http2.Hpack.STATIC_HEADER_TABLE[index].name
        } else {
            // Indices past the static table count from the newest dynamic entry: with n static
            // entries, index n maps to nextHeaderIndex + 1 and n + 1 to the next older entry. The
            // message reports the index one-based.
            val dynamicTableIndex = nextHeaderIndex + 1 + (index - okhttp3.internal.http2.Hpack.STATIC_HEADER_TABLE.size)
            if (dynamicTableIndex >= 0 && dynamicTableIndex < dynamicTable!!.size) {
                dynamicTable!![dynamicTableIndex]!!.name
            } else {
                throw IOException("Header index too large " + (index + 1))
            }
        }
    }

    fun insertIntoDynamicTable(entry: okhttp3.internal.http2.Header) {
        // Every entry is recorded in headerList, even one too large to be stored in the dynamic
        // table.
        headerList!!.add(entry)

        val delta = entry.hpackSize

        if (delta > maxDynamicTableByteCount) {
            // Empty the dynamic table.
            dynamicTable!!.fill(null)
            nextHeaderIndex = dynamicTable!!.size - 1
            headerCount = 0
            dynamicTableByteCount = 0
            return
        }

        // Evict headers to the required length.
        val bytesToEvict = dynamicTableByteCount + delta - maxDynamicTableByteCount
        // With 4000 bytes in use, a 200-byte entry and a 4096 limit, 104 bytes are evicted; a zero
        // or negative result evicts nothing.
        evictToRecoverBytes(bytesToEvict)

        // The table is full only once nextHeaderIndex has reached -1; the old contents move to the
        // upper half of the doubled array, and nextHeaderIndex points just below them.
        if (headerCount + 1 > dynamicTable!!.size) { // Need to grow the dynamic table.
            val doubled = arrayOfNulls<okhttp3.internal.http2.Header>(dynamicTable!!.size * 2)
            System.arraycopy(dynamicTable!!, 0, doubled, dynamicTable!!.size, dynamicTable!!.size)
            nextHeaderIndex = dynamicTable!!.size - 1
            dynamicTable = doubled
        }
        dynamicTable!![nextHeaderIndex--] = entry
        headerCount++
        dynamicTableByteCount += delta
    }

    @Throws(EOFException::class)
    fun readByteString(): okio.ByteString {
        val firstByte = source!!.readByte().toInt() and 0xff
        // The high bit flags Huffman coding, and readInt takes the length from the low 7 bits, so
        // a first byte of 0x8a means ten Huffman-coded bytes.
        val huffmanDecode = (firstByte and 0x80) == 0x80
        val length = readInt(firstByte, 0x7f).toLong()

        if (!huffmanDecode) {
            return source!!.readByteString(length)
        }

        // Walk the Huffman code tree one input byte at a time, emitting a symbol at each terminal node.
        val buffer = okio.Buffer()
        val root = ua.y_2.c
        var node = root
        var accumulator = 0
        var accumulatorBitCount = 0
        for (i in 0L until length) {
            val byteIn = source!!.readByte().toInt() and 0xff
            accumulator = (accumulator shl 8) or byteIn
            accumulatorBitCount += 8
            while (accumulatorBitCount >= 8) {
                // Each step indexes the current node's children by the top 8 unread bits. A node
                // whose u is null ends a symbol, writing s and consuming only t bits, so leftover
                // bits start the next lookup from root.
                val childIndex = (accumulator ushr (accumulatorBitCount - 8)) and 0xff
                node = (node.u as Array<C.g_2?>?)!![childIndex]!!
                if (node.u == null) {
                    buffer.writeByte(node.s)
                    accumulatorBitCount -= node.t
                    node = root
                } else {
                    accumulatorBitCount -= 8
                }
            }
        }

        // Flush the remaining bits that still form complete codes.
        while (accumulatorBitCount > 0) {
            // Remaining bits are left-aligned into one byte for a final lookup; decoding stops
            // when they complete no symbol, so trailing padding shorter than a code is dropped.
            val childIndex = (accumulator shl (8 - accumulatorBitCount)) and 0xff
            val child = (node.u as Array<C.g_2?>?)!![childIndex]!!
            if (child.u != null || child.t > accumulatorBitCount) {
                break
            }
            buffer.writeByte(child.s)
            accumulatorBitCount -= child.t
            node = root
        }

        return buffer.readByteString(buffer.size)
    }

    @Throws(EOFException::class)
    fun readInt(firstByte: Int, prefixMask: Int): Int {
        val prefix = firstByte and prefixMask
        // Values below the mask fit in the prefix, so 0x8a with mask 0x7f gives 10. Otherwise each
        // continuation byte adds 7 bits, low group first: 0x7f, 0x9a, 0x0a gives 127 + 26 + (10
        // shl 7) = 1433.
        if (prefix < prefixMask) {
            return prefix // This was a single byte value.
        }

        // This is a multibyte value. Read 7 bits at a time.
        var result = prefixMask
        var shift = 0
        while (true) {
            val b = source!!.readByte().toInt()
            if ((b and 0x80) != 0) {
                result += b and 0x7f shl shift
                shift += 7
            } else {
                result += b shl shift // Last byte.
                break
            }
        }
        return result
    }

    fun setSize(width: Int, height: Int) {
        if (width < 0) {
            throw IllegalArgumentException("Width must be positive number or 0.")
        }

        if (height < 0) {
            throw IllegalArgumentException("Height must be positive number or 0.")
        }

        // One dimension may be zero but not both; negative values are rejected before this check.
        if (height == 0 && width == 0) {
            throw IllegalArgumentException("At least one dimension has to be positive number.")
        }

        this.nextHeaderIndex = width
        this.headerCount = height
    }
}
