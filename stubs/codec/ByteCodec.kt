// Stand-in for ExoPlayer's Subtitle under the name app.holder.MultiRoleHolder's cue-list kind implements: the
// event times of a subtitle and the cues at a time.
package codec

interface ByteCodec {
    fun getNextEventIndex(timeUs: Long): Int
    fun getEventTime(index: Int): Long
    fun getEventsAt(timeUs: Long): List<*>
}
