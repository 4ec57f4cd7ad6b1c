/*
 * Plays several unrelated roles chosen by the constructor, keeping a payload in type and a number
 * in size whose meaning follows the role. One role lazily loads platform codec infos with size as
 * the codec list kind. Another compresses bitmaps to bytes with a stored format and quality.
 * Others read samples from a track's slot at index size, set a bottom sheet to state size, keep a
 * growable list of longs, or read variable-length integers. Kind 2 is an event-counter map
 * persisted per counter id as JSON in the application's preferences, which loadIconCount and
 * saveIconCount switch between.
 */
package app.drm

import android.graphics.Bitmap
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.view.View
import com.google.android.exoplayer2.decoder.DecoderInputBuffer
import app.codec.Observer
import app.core.CodecInfoSource
import com.google.android.exoplayer2.extractor.ExtractorInput
import com.google.android.exoplayer2.FormatHolder
import com.bumptech.glide.load.Options
import app.logging.Logger
import app.request.CacheStore
import app.request.Response
import app.request.RetryPolicy
import com.bumptech.glide.load.resource.bytes.BytesResource
import app.track.SampleSlot
import app.track.Track
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.google.android.exoplayer2.util.ParsableByteArray
import app.view.ViewCommand
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.alladex.app.cyrinex.SpacesChatsApp
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class IconCountStore: CodecInfoSource, ViewCommand, ResourceTranscoder<Bitmap, ByteArray>, Observer
{
    @JvmField var type: Any? = null
    // Meaning depends on the role: codec list kind, JPEG quality, slot index, sheet state, list
    // length, bytes consumed, or counter id.
    @JvmField var size: Int = 0
    // The badge counter map (kind 2) under the name the badge's callers read it by (typed as data below).
    val counts: Any? get() = type

    constructor(i: Int, o: Any?)
    {
        type = o
        size = i
    }

    constructor(i: Int) {
        when(i)
        {
            // Eight bytes hold the longest varint readVarint accepts: one leading byte plus at
            // most seven more.
            10 -> {type = ParsableByteArray(8); size=0}
            2 -> {type = HashMap<Any, Any>(); size=0}
            5 -> {type = Bitmap.CompressFormat.JPEG; size=100}
            // The long list starts with capacity 32 and no elements; any unlisted value gets an
            // ArrayList with size 128.
            6 -> {type = LongArray(32); size = 0}
            else -> {type = ArrayList<Any>(); size=128}
        }
    }
    constructor()
    constructor(i: Int, serializable: Serializable)
    {
        size = i
        type = serializable
    }

    override fun getCodecCount(): Int
    {
        // A null payload is replaced on first use by the codec infos for list kind size, and later
        // calls reuse that array.
        if((type as Array<MediaCodecInfo>?) == null) type = MediaCodecList(size).codecInfos
        return (type as Array<MediaCodecInfo>).size
    }

    override fun getCodecInfo(i: Int): MediaCodecInfo
    {
        if((type as Array<MediaCodecInfo>?) == null) type = MediaCodecList(size).codecInfos
        return ((type as Array<MediaCodecInfo>)[i])
    }

    override fun transcode(resource: Resource<Bitmap>, options: Options): Resource<ByteArray>
    {
        val outputStream = ByteArrayOutputStream()
        // The input resource is recycled after compression, so callers must not use it afterwards;
        // the returned resource owns the bytes.
        resource.get().compress(type as Bitmap.CompressFormat, size, outputStream)
        resource.recycle()
        return BytesResource(outputStream.toByteArray())
    }

    override fun isEnabled(): Boolean { return true }
    override fun isReady(): Boolean { val track = type as Track; return !track.suppressRead && (track.sampleSlots[size] as SampleSlot).let{it.queue.isReady(it.finished)} }
    override fun perform(view: View): Boolean { (type as BottomSheetBehavior<*>).setState(size); return true }


    // A suppressed track returns -3 without touching the sample queue.
    override fun readSample(holder: FormatHolder, buffer: DecoderInputBuffer, flags: Int): Int { val track = type as Track; return if(track.suppressRead) -3 else (track.sampleSlots[size] as SampleSlot).let{it.queue.readData(holder, buffer, flags, it.finished)} }

    override fun rethrowError() { (type as Track).error?.let{throw it} }

    override fun skipSamples(position: Long): Int
    {
        val track = type as Track
        if (track.suppressRead) return -3
        val slot = track.sampleSlots[size] as SampleSlot
        val queue = slot.queue
        // It skips as many samples as the queue allows up to position and returns that count, or
        // -3 when reads are suppressed.
        val count = queue.skipCount(slot.finished, position)
        queue.skip(count)
        return count
    }

    override fun hasRequiredFeature(feature: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean
    { return capabilities.isFeatureRequired(feature) }
    override fun hasSupportedFeature(feature: String, mimeType: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean
    { return capabilities.isFeatureSupported(feature) }

    fun buildMetadata(): Response {
        val entries = (type as CacheStore).snapshot()
        val retryPolicy = RetryPolicy(size)
        val response = Response()
        Logger.verify(entries.isEmpty())
        response.entries = entries
        response.retryPolicy = retryPolicy
        return response
    }

    fun add(value: Long)
    {
        // Capacity doubles when full: the 33rd add grows 32 to 64.
        if(size==(type as LongArray).size) type = (type as LongArray).copyOf(2*size)
        (type as LongArray)[size++] = value
    }

    fun getValue(i: Int): Long
    {
        // Bounds are checked against the element count, not the array capacity.
        if (i < 0 || i >= size) throw IndexOutOfBoundsException("Invalid index $i, size is $size")
        return (type as LongArray)[i]
    }

    // The event counts (kind 2's map) under the name the mail notifier sizes the badge by.
    val events: Any?
        get() = type

    // The same map, typed, under the name the notification and widget callbacks read it by.
    @Suppress("UNCHECKED_CAST")
    val data: HashMap<String, Any>
        get() = type as HashMap<String, Any>

    fun incrementEvent(eventType: String)
    {
        // The first event of a type stores 1, and later ones add 1 to the stored Number, all under
        // the map's lock.
        synchronized(type as HashMap<*, *>) { (type as HashMap<String, Any>)[eventType] = if(!(type as HashMap<String, Any>).containsKey(eventType)) (1) else (((type as HashMap<String, Any>)[eventType]!! as Number).toInt() + 1) }
    }

    fun clearTopCounters()
    {
        synchronized(type as HashMap<*, *>) {
            val iterator = (type as HashMap<String, Int>).keys.iterator()
            while (iterator.hasNext()) {
                val key = iterator.next()
                // Removal goes through the iterator, so the loop avoids
                // ConcurrentModificationException; the prefix match is case-sensitive.
                if (key.startsWith("TOP_COUNTER_", false)) iterator.remove()
            }
        }
    }

    // Reads a variable-length integer whose byte count is given by the leading zero bits of the
    // first byte; a zero first byte yields Long.MIN_VALUE.
    @Throws(IOException::class)
    fun readVarint(input: ExtractorInput): Long
    {
        val reader = type as ParsableByteArray
        val data = reader.data
        var i = 0
        input.readFully(data, 0, 1, false)
        val first = reader.data[0].toInt() and 0xff
        if (first == 0) {
            return Long.MIN_VALUE
        }
        var mask = 128
        var length = 0
        // Each leading zero bit adds one byte. First byte 0x40 stops at mask 64 with length 1, and
        // its value bits are 0x40 & ~64 = 0.
        while ((first and mask) == 0) {
            mask = mask shr 1
            length++
        }
        var value = (first and mask.inv()).toLong()
        input.readFully(reader.data, 1, length, false)
        while (i < length) {
            i++
            value = (reader.data[i].toInt() and 0xff).toLong() + (value shl 8)
        }
        // size accumulates the total bytes consumed across calls: 1 for the leading byte plus
        // length.
        size = length + 1 + size
        return value.toLong()
    }

    // The current counters are saved first when the id is non-zero, then the map is cleared and
    // the new id loaded. An id of 0 keeps the map empty and unsaved. Malformed JSON keeps any keys
    // read before the error.
    fun loadIconCount(counterId: Int)
    {
        if(size!=0) (this.saveIconCount())
        synchronized(type as HashMap<*, *>) {(type as HashMap<*, *>).clear()}
        size = counterId
        if(size !=0)
        {
            val app = SpacesChatsApp.instance!!
            val string = app.getPrefs().getString("iconCount_" + size, null)
            if (string != null) {
                try {
                    val json = JSONObject(string)
                    for (key in json.keys()) {
                        synchronized(type as HashMap<*, *>) { (type as HashMap<String, Int>)[key] = json.getInt(key) }
                    }
                } catch (e: JSONException) {}
            }
        }
    }

    fun saveIconCount()
    {   if(size==0) return
        val app = SpacesChatsApp.instance!!
        // commit writes synchronously under the key "iconCount_<id>"; an id of 0 is never written.
        app.getPrefs().edit().putString("iconCount_" + size, JSONObject(type as Map<*, *>).toString()).commit()
    }

    companion object
    {
        // Shared slot for one store; the code here never assigns it.
        @JvmField var instance: IconCountStore? = null
    }
}
