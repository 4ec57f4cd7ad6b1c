/*
 * Serves several unrelated roles, chosen by which constructor ran and recorded in kind, with the
 * fields cache, state, owner and opened holding different types for each role. Methods do not
 * check kind; each casts the fields to the types its own constructor stored, so calling a method
 * meant for another kind throws ClassCastException. Kinds 9 and 10 are disk-cache entry editors
 * whose commit, abort, detach, newSink and getFile work under the cache's lock. Kind 7 builds DRM
 * key and provisioning requests and sends them through executePost, which follows redirects. The
 * other roles are a weak map of active resources, per-index change tracking polled by pollChanges,
 * a lazily read messaging auto-init flag, and a lazily loaded preference string.
 */
package app.drm

import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.Spatializer
import android.net.Uri
import android.opengl.Matrix
import android.text.TextUtils
import app.audio.AudioAttributesHolder
import app.cache.DiskCache
import app.cache.DiskCacheEntry
import app.checks.Checks
import app.control.TaskController
import app.disk.DiskEditor
import app.disk.DiskEntry
import app.disk.DiskEntrySource
import app.chats.async.DispatchLambda
import app.media2.FocusInfo
import app.focus.FocusState
import app.codec.Policy
import app.io.EmptySource
import app.io.Source
import app.keys.CacheKey
import app.license.DrmException
import app.license.KeyRequest
import app.license.ProvisionRequest
import app.media.DrmUuids
import app.media.MediaFormat
import app.work.Pool
import app.core.Task
import app.storage.Sink
import app.supply.Supplier
import app.tasks.PreferenceStore
import app.upstream.DataSourceFactory
import app.upstream.DataSourceInputStream
import app.upstream.DataSpec
import app.upstream.HttpDataSourceFactory
import app.upstream.InvalidResponseCodeException
import app.upstream.StatsDataSource
import app.attach.AppUtils
import app.util.Assertions
import app.work.TaskRegistry
import com.google.firebase.messaging.FirebaseMessaging
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.lang.ref.ReferenceQueue
import java.util.ArrayDeque
import java.util.Collections
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

// Shared holder whose fields are used according to [kind].
class DrmSession
{
    // Set once by each constructor; the same field is read differently depending on this value.
    @JvmField val kind: Int
    // Meaning depends on kind: a finished-edit guard for kind 9, force-default-URL for kind 7, a
    // pending-changes flag for kind 5, done-once for kinds 8 and 1, large pool for kind 2, and a
    // non-NONE immersive level for kind 3.
    @JvmField var opened: Boolean = false

    @JvmField val cache: Any
    @JvmField var state: Any? = null
    @JvmField var owner: Any? = null

    // Kind 2's parts under the names WorkTask kind 0 publishes the keys by: the queued write, the
    // marked keys map, the metadata owner and whether the keys are internal.
    @Suppress("UNCHECKED_CAST")
    val pendingWrite: AtomicReference<Any?> get() = state as AtomicReference<Any?>
    @Suppress("UNCHECKED_CAST")
    val keysRef: AtomicMarkableReference<Pool> get() = cache as AtomicMarkableReference<Pool>
    val storeRef: Sink get() = owner as Sink
    val flag: Boolean get() = opened

    // Kind 6 gets two 16-float (4x4) arrays and an HttpDataSourceFactory. Any other value builds a
    // HashMap of CacheKey to WeakEntry plus a ReferenceQueue, then passes this to Task(1, this) on
    // a new single-thread executor. That call comes after cache and state are assigned, so the
    // task sees both set.
    constructor(tag: Byte, i: Int)
    {
        kind = i
        when(kind)
        {
            6 -> {cache = FloatArray(16); state = FloatArray(16); owner = HttpDataSourceFactory(1)}
            else -> {
                val executor = Executors.newSingleThreadExecutor(NamedThreadFactory())
                cache = HashMap<CacheKey, WeakEntry>()
                state = ReferenceQueue<Resource<*>>()
                opened = false
                executor.execute(Task(1, this))
            }
        }
    }

    // Kind 1: the key must be non-empty, and the value is not read here; getValue loads it on
    // first use.
    constructor(store: PreferenceStore, key: String)
    {
        kind = 1
        owner = store
        cache = key.apply{Checks.checkNotEmpty(this)}
    }


    // Kind 5: three parallel arrays of length i holding per-index counts, the last reported active
    // state, and the change codes that pollChanges returns.
    constructor(i: Int)
    {
        kind = 5
        cache = LongArray(i); state = BooleanArray(i); owner = IntArray(i)
    }

    constructor(focusInfo: FocusInfo, policy: Policy)
    {
        kind = 4
        ArrayDeque<Any>()
        ArrayDeque<Any>()
        opened = true
        cache = policy
        FocusState.DEFAULT
    }

    // Kind 3: opened is true when the platform spatializer reports any immersive level other than
    // NONE.
    constructor(spatializer: Spatializer)
    {
        kind = 3
        cache = spatializer
        opened = spatializer.immersiveAudioLevel != Spatializer.SPATIALIZER_IMMERSIVE_LEVEL_NONE
    }

    constructor(messaging: FirebaseMessaging, registry: TaskRegistry)
    {
        kind = 8
        owner = messaging
        cache = registry
    }

    // The argument check means a forced default URL is never empty, so executeKeyRequest always
    // finds a URL in forcing mode. The cache map holds extra request headers and is locked on
    // itself when read.
    constructor(defaultUrl: String?, forceDefaultUrl: Boolean, dataSourceFactory: HttpDataSourceFactory)
    {
        kind = 7
        Assertions.checkArgument(!forceDefaultUrl || !TextUtils.isEmpty(defaultUrl))
        state = dataSourceFactory
        owner = defaultUrl
        opened = forceDefaultUrl
        cache = HashMap<String, String>()
    }


    constructor(sink: Sink, large: Boolean)
    {
        kind = 2
        owner = sink
        state = AtomicReference<ByteArray?>(null)
        opened = large
        // The pool is sized 8192 when large and 1024 otherwise, and the mark starts false.
        cache = AtomicMarkableReference<Pool>(Pool(if (large) (8192) else (1024)), false)
    }


    constructor(diskCache: DiskEditor, entry: DiskEntry)
    {
        kind = 9
        owner = diskCache
        cache = entry
        // Per-file written flags exist only for an entry that is not yet readable; kind 9 has two
        // slots.
        state = if (entry.readable) (null) else (BooleanArray(2))
    }

    constructor(diskCache: DiskCache, entry: DiskCacheEntry)
    {
        kind = 10
        owner = diskCache
        cache = entry
        // One written flag for each value the cache stores per entry, again only for an entry that
        // is not yet readable.
        state = if (entry.readable) (null) else (BooleanArray(diskCache.valueCount))
    }

    // Kind 9 holds the editor's lock and ends the edit as failed, but only if this is still the
    // entry's current editor. A second commit or abort fails the check with "Check failed.". Every
    // other kind delegates to DiskCache.completeEdit with success false.
    fun abort()
    {
        when(kind)
        {
            9 -> {
                val diskCache = owner as DiskEditor
                synchronized(diskCache) {check(!opened) {"Check failed."}; if ((cache as DiskEntry).currentEditor == this) diskCache.completeEdit(this, false); opened = true}
            }
            else -> DiskCache.completeEdit(this.owner as DiskCache, this, false)
        }
    }

    // If the key already had an entry, the displaced entry's resource and referent are cleared.
    // cleanup then returns early for that stale entry and never releases its resource.
    @Synchronized
    fun activate(key: CacheKey, result: Result)
    {
        ((this.cache as HashMap<Any, Any>).put(key, WeakEntry(key, result, this.state as ReferenceQueue<Any>, opened)) as WeakEntry?)?.run{resource=null; clear()}
    }

    // An E-AC-3 JOC format reporting 16 channels is treated as 12 before building the channel
    // mask: 16 becomes getAudioTrackChannelConfig(12). A sample rate of -1 is left unset on the
    // builder.
    fun canBeSpatialized(format: MediaFormat, attributes: AudioAttributesHolder): Boolean
    {
        var channelCount = format.channelCount
        if (("audio/eac3-joc" == format.sampleMimeType) && channelCount == 16) channelCount = 12
        val builder = AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(com.google.android.exoplayer2.util.Util.getAudioTrackChannelConfig(channelCount)).apply {
            val sampleRate = format.sampleRate
            if (sampleRate != -1) (setSampleRate(sampleRate))
        }
        return (cache as Spatializer).canBeSpatialized(attributes.getPlatformAttributes().audioAttributes as AudioAttributes, builder.build())
    }

    // The map removal happens under this object's lock. The entry is dropped without release when
    // it is not cacheable or its resource was already cleared. Otherwise the resource is wrapped
    // in a Result and released after the lock is left.
    fun cleanup(entry: WeakEntry)
    {
        val resource = synchronized(this) {
            (cache as HashMap<Any, Any>).remove(entry.key)
            if (!entry.cacheable) return
            entry.resource ?: return
        }
        val result = Result(resource, true, false, entry.key, owner as Listener)
        (owner as Owner).release(entry.key, result)
    }

    // Kind 9 counterpart of abort with success true. The entry is completed only while this is its
    // current editor, and opened then blocks any further commit or abort.
    fun commit()
    {
        synchronized(this.owner as DiskEditor) {
            check(!opened) {"Check failed."}
            if ((this.cache as DiskEntry).currentEditor == this) (this.owner as DiskEditor).completeEdit(this, true)
            opened = true
        }
    }

    // Acts only while this is the entry's current editor. A closed editor ends the edit as failed;
    // an open one just marks the entry detached.
    fun detach()
    {
        (this.cache as DiskEntry).run{if(currentEditor==this@DrmSession) {if ((this@DrmSession.owner as DiskEditor).closed) (this@DrmSession.owner as DiskEditor).completeEdit(this@DrmSession, false) else {detached = true}}}
    }

    // When opened forces it or the request has no URL, the default URL is used. For example, an
    // empty request URL with default "d" posts to "d". Content-Type depends on the DRM scheme
    // UUID. The stored headers are copied last, so they override both computed headers. With no
    // URL at all, a DrmException wrapping IllegalStateException is thrown.
    @Throws(DrmException::class)
    fun executeKeyRequest(uuid: UUID, request: KeyRequest): ByteArray
    {
        var url: String? = request.licenseServerUrl
        if (opened || TextUtils.isEmpty(url)) url = owner as String?
        if(!TextUtils.isEmpty(url))
        {
            val headers = HashMap<String, String>()
            val playReady = DrmUuids.PLAYREADY_UUID
            headers["Content-Type"] = if (playReady == uuid) "text/xml"
                                      else if (DrmUuids.CLEARKEY_UUID == uuid) "application/json"
                                      else "application/octet-stream"
            if (playReady == uuid) {headers["SOAPAction"] = "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense"}
            synchronized(cache as HashMap<*, *>) { headers.putAll(cache as HashMap<out String, out String>) }
            return executePost(state as DataSourceFactory, url!!, request.data, headers)
        }
        val emptyHeaders = Collections.emptyMap<String, String>()
        val uri = Uri.EMPTY
        Assertions.checkNotNull(uri, "The uri must be set.")
        DataSpec(uri, 0L, 1, null, emptyHeaders, 0L, -1L, null, 0, null)
        throw DrmException(IllegalStateException("No license URL"))
    }

    @Throws(DrmException::class)
    fun executeProvisionRequest(request: ProvisionRequest): ByteArray
    {
        // The request data is decoded as UTF-8 and appended as a signedRequest query parameter. A
        // default URL "u?a=1" yields "u?a=1&signedRequest=<data>". The request is posted with no
        // body and no extra headers.
        val url = request.run{"$defaultUrl&signedRequest=${com.google.android.exoplayer2.util.Util.fromUtf8Bytes(data)}"}
        return executePost(state as DataSourceFactory, url, null, emptyMap())
    }

    // Kind 10 only. It throws when this is no longer the current editor and marks slot 0 written
    // for a not-yet-readable entry. It creates the cache directory but not the file itself.
    fun getFile(): File
    {
        synchronized(this.owner as DiskCache) {
            val entry = cache as DiskCacheEntry
            if (entry.currentEditor != this) throw IllegalStateException()
            if (!entry.readable) (state as BooleanArray)[0] = true
            val file = entry.files[0]
            (this.owner as DiskCache).directory.mkdirs()
            return file
        }
    }

    // For each index, the code is 1 when the count turned positive, 2 when it dropped to zero or
    // below, and 0 when unchanged. Counts [3,0] with previous [false,true] give [1,2]. The
    // previous state is then updated and a copy is returned. When opened is false, it returns null
    // and nothing changes.
    fun pollChanges(): IntArray?
    {
        synchronized(this) {
            if(opened)
            {
                for((i, count) in (cache as LongArray).withIndex())
                    {
                        val active = count > 0L
                        (owner as IntArray)[i] = if (active != (state as BooleanArray)[i]) {
                            if (active) 1 else 2
                        } else 0
                        (state as BooleanArray)[i] = active
                    }
                opened = false
                return (owner as IntArray).clone()
            } else
                {
                    return null
                }
        }
    }

    // Kind 8 runs this once. state becomes the explicit flag or null, and only when no flag is
    // found is Supplier(18) published to the registry's default target.
    @Synchronized
    fun initialize() {
        if (!opened) {
            state = readAutoInitEnabled()
            if (state == null) {
                (cache as TaskController).publish((cache as TaskController).defaultTarget, Supplier(18))
            }
            opened = true
        }
    }

    @Synchronized
    fun isEnabled(): Boolean
    {
        initialize()
        // An explicit flag wins; a null flag falls back to the app's default data-collection
        // setting.
        return state as Boolean? ?: com.google.firebase.FirebaseApp.getInstance().isDataCollectionDefaultEnabled()
    }

    // Kind 9. A stale editor or a FileNotFoundException yields an EmptySource instead of throwing.
    // Otherwise the slot is marked written for a not-yet-readable entry and the file sink is
    // wrapped.
    fun newSink(index: Int): Source
    {
        val diskCache = owner as DiskEditor
        synchronized(diskCache)
        {
            check(!opened) {"Check failed."}
            return if ((cache as DiskEntry).currentEditor != this) (EmptySource()) else {
                if (!(cache as DiskEntry).readable) (state as BooleanArray)[index] = true
                val file = (cache as DiskEntry).files[index] as File
                val sink = try { diskCache.fileSystem.sink(file) } catch (e: FileNotFoundException) { return EmptySource() }
                DiskEntrySource(sink, DispatchLambda(diskCache, 24, this))
            }
        }
    }

    // The shared preference "auto_init" is checked first and the manifest meta-data second. It
    // returns null when neither defines the flag or the package lookup fails.
    fun readAutoInitEnabled(): Boolean?
    {
        val app = com.google.firebase.FirebaseApp.getInstance()
        app.name
        val context = app.applicationContext
        val preferences = context.getSharedPreferences("com.google.firebase.messaging", 0)
        if (preferences.contains("auto_init")) { return preferences.getBoolean("auto_init", false)}
        val info = try { context.getPackageManager()?.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA) }
        catch (e: PackageManager.NameNotFoundException)
        {
            null
        }
        if ((info == null) || (info.metaData == null) || !info.metaData!!.containsKey("firebase_messaging_auto_init_enabled")) return null
        return info.metaData!!.getBoolean("firebase_messaging_auto_init_enabled")
    }

    fun getValue(): String?
    {
        if(!opened)
        {
            // opened is set before reading, so a missing preference caches null and later calls
            // never re-read it.
            opened = true
            state = (owner as PreferenceStore).getPreferences().getString(cache as String, null)
        }
        return state as String?
    }

    fun setValue(value: String?)
    {
        (owner as PreferenceStore).getPreferences().edit().putString(cache as String, value).apply()
        // Updating state right away lets a loaded getValue return the new value without reading
        // preferences again.
        state = value
    }

    companion object
    {
        // Fills [out] with a rotation about the Y axis derived from elements 8 and 10 of [matrix].
        @JvmStatic
        fun extractYawRotation(out: FloatArray, matrix: FloatArray)
        {
            Matrix.setIdentityM(out, 0)
            val z = matrix[10]
            val x = matrix[8]
            // Dividing by the length of (x, z) turns the two elements into the cosine and sine of
            // the yaw. x=0 and z=2 give length 2, so out[0]=1 and out[2]=0, which is the identity.
            val length = Math.sqrt((x * x + z * z).toDouble()).toFloat()
            val cos = matrix[10]
            out[0] = cos / length
            val sin = matrix[8]
            out[2] = sin / length
            out[8] = -sin / length
            out[10] = cos / length
        }

        // Posts [body] to [url], following up to five 307/308 redirects.
        @JvmStatic
        @Throws(DrmException::class)
        fun executePost(factory: DataSourceFactory, url: String, body: ByteArray?, headers: Map<String, String>): ByteArray
        {
            val dataSource = factory.createDataSource()
            // Wrapping the source lets the error path read the last opened URI and the response
            // headers.
            val statsSource = StatsDataSource(dataSource)
            Collections.emptyMap<String, String>()
            val uri = Uri.parse(url)
            Assertions.checkNotNull(uri, "The uri must be set.")
            var dataSpec = DataSpec(uri, 0L, 2, body, headers, 0L, -1L, null, 1, null)
            var redirectCount = 0
            try {
                while (true) {
                    // Each attempt, including each redirect, opens a new stream, and the finally
                    // block closes it.
                    val input = DataSourceInputStream(statsSource, dataSpec)
                    try {
                        com.google.android.exoplayer2.util.Util.SDK_INT
                        val buffer = ByteArray(4096)
                        val stream = ByteArrayOutputStream()
                        while (true) {
                            val read = input.read(buffer)
                            if (read == -1) {
                                return stream.toByteArray()
                            }
                            stream.write(buffer, 0, read)
                        }
                    } catch (responseError: InvalidResponseCodeException) {
                        val code = responseError.responseCode
                        var location: String? = null
                        // Only 307 and 308 responses with fewer than five redirects so far are
                        // followed, using the first Location value. The sixth redirect finds
                        // redirectCount at 5 and rethrows.
                        if ((code == 307 || code == 308) && redirectCount < 5) {
                            val headerFields = responseError.headerFields
                            if (headerFields != null) {
                                val list = headerFields["Location"] as List<*>?
                                if (list != null && !list.isEmpty()) {
                                    location = list[0] as String?
                                }
                            }
                        }
                        if (location == null) {
                            throw responseError
                        }
                        redirectCount++
                        val builder = dataSpec.buildUpon()
                        builder.uri = Uri.parse(location)
                        dataSpec = builder.build()
                    } finally {
                        com.google.android.exoplayer2.util.Util.closeQuietly(input)
                    }
                }
            } catch (error: Exception) {
                // Every failure, including rethrown response errors, leaves here wrapped in a
                // DrmException.
                statsSource.lastOpenedUri!!
                statsSource.dataSource.getResponseHeaders()
                throw DrmException(error)
            }
        }
    }
}
