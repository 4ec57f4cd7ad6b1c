/*
 * Wraps a fixed SQL string as a SupportSQLiteQuery with no bind arguments. It can also build such
 * a query holding a codec string parsed from two bitstream bytes. With kind 2, toString returns
 * the string itself.
 */
package app.codec

import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteQuery
import com.google.android.exoplayer2.util.ParsableByteArray

class CodecQuery(
    private val query: String,
    private val kind: Int = 1,
) : SupportSQLiteQuery {

    override fun bindTo(statement: SupportSQLiteProgram) {
    }

    override val sql: String
        get() = query

    override val argCount: Int
        get() = 0

    override fun toString(): String {
        return when (kind) {
            2 -> query
            else -> super.toString()
        }
    }

    companion object {
        /** Reads the profile and level bytes and builds the codec string from them. */
        fun fromBitstream(bitstream: ParsableByteArray): CodecQuery? {
            // Two bytes are skipped before the profile byte is read.
            bitstream.skipBytes(2)
            val vCodecProfile = bitstream.readUnsignedByte()

            // Profile byte 0x0F gives low 7 and high bit 1. The high bit becomes bit 5 of the
            // level below.
            val vCodecProfileLow = vCodecProfile shr 1
            val vCodecProfileHigh = vCodecProfile and 1

            val vCodecLevel = bitstream.readUnsignedByte()

            // Level byte 0x30 gives 6, and or-ing in 32 from that high bit gives 38, so the result
            // is dvhe.07.38.
            var vCodecLevelLow = vCodecLevel shr 3 and 0x1f
            vCodecLevelLow = vCodecLevelLow or (vCodecProfileHigh shl 5)

            val codecName = when (vCodecProfileLow) {
                4 -> "dvhe"
                5 -> "dvhe"
                7 -> "dvhe"
                8 -> "hev1"
                9 -> "avc3"
                else -> return null
            }

            // Levels under 10 get a leading zero, so level 6 prints as .06. The profile always
            // gets a literal 0 in front, so profile 9 prints as avc3.09.
            val s1 = "$codecName.0$vCodecProfileLow${if (vCodecLevelLow >= 10) "." else ".0"}${vCodecLevelLow}"

            return CodecQuery(s1, 0)
        }
    }
}
