/*
 * Gives one class many callback roles, chosen per instance by the integer kind, with the
 * collaborator each role needs kept in the untyped delegate field. Constructors fix kind and
 * delegate together. The Int constructor builds a fresh collection or DelegatingHelper for a few
 * kinds and uses the process-wide CookieManager otherwise, while the typed constructors wrap a
 * Context, ContentInfo, View, WindowInsetsController or MediaPickerFragment. Each method casts
 * delegate to the type its role expects, so calling it on an instance built for another role
 * throws ClassCastException. The cookie role writes through setCookie and putCookie and reads back
 * with readSessionId, usually through the shared instance in the companion.
 */
package app.holder

import actions.Sink
import android.content.ClipData
import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import android.net.Uri
import android.os.BadParcelableException
import android.os.Build
import android.os.Bundle
import android.os.NetworkOnMainThreadException
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import android.webkit.CookieManager
import app.chat.async.BaseSyncController
import app.chat.async.ModelCollector
import app.core2.SessionHolder
import app.lambdas.StringUtils
import app.lambdas.StringUtils2
import app.multi.DelegatingHelper
import app.tasks.DefaultSettingsTransform
import app.tasks.EventLogger
import app.tasks.InfoLogger
import app.tasks.LevelMap
import app.tasks.MeasurementCore
import app.tasks.MeasurementHub
import app.tasks.MeasurementService
import app.tasks.NetworkResponseHandler
import app.tasks.SettingsTransformV3
import app.tasks.SymbolKind
import app.tasks.SymbolLookup
import app.tasks.TaskCallback
import app.tasks.TaskRunner
import app.upload.UploadObserver
import codec.ByteCodec
import com.bumptech.glide.load.data.a_2
import com.bumptech.glide.load.data.e_2
import com.bumptech.glide.load.data.j
import com.google.android.gms.internal.measurement.k0_2
import com.google.android.gms.internal.measurement.l0_2
import com.google.android.gms.internal.measurement.r0_2
import com.alladex.app.cyrinex.classes.api.ApiRequest
import com.alladex.app.cyrinex.fragments.MediaPickerFragment
import compat.InsetsHolder
import config.AppConfig
import config.CookieDomains
import cookies.CookieEntry
import dash.DashSource
import descriptors.ClassDescriptor
import descriptors.ClassifierDescriptor
import androidx.appcompat.view.ActionMode
import display.DisplayConsumer
import domains.DomainName
import events.OnEventListener
import formatting.MessageFormatter
import fragments.StateListener
import androidx.fragment.app.Fragment
import handles.Handle
import hosts.HostUtils
import app.chat.callbacks.ListCompiler
import loaders.AssetUriLoader
import loaders.ContentSource
import loaders.Fetcher
import loaders.ModelLoader
import loaders.ModelLoaderFactory
import loaders.MultiModelLoaderFactory
import loaders.UriLoader
import loading.DataSpec
import loading.LoadErrorAction
import loading.LoadErrorActions
import loading.TransferListener
import android.view.Menu
import modelcache.CachedModelLoader
import org.json.JSONObject
import pool.PooledEntry
import readers.EndOfStreamException
import app.upload.ProgressListener
import registry.Registration
import resolution.SupertypeResolver
import resolved.ResolvedClass
import settings.Settings
import settings.SettingsJsonTransform
import streams.StreamSource
import timesync.Assertions
import timing.CurrentTimeProvider
import types.KotlinType
import util.IntHashing
import viewcompat.InsetsHolder30
import viewcompat.ViewHost
import java.io.IOException
import java.io.InputStream
import java.util.ArrayDeque
import java.util.ConcurrentModificationException
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList

class MultiRoleHolder : TaskCallback, TaskRunner, UploadObserver, StreamSource, ModelLoaderFactory, ContentSource, Fetcher, ProgressListener, TransferListener, StateListener, ByteCodec, ListCompiler, ViewHost, Sink, ActionMode.Callback {
    // Selects which of the merged roles this instance plays.
    @JvmField
    val kind: Int

    /**
     * Typed only as Any and cast on each use, so the constructor that ran decides which methods
     * can work on this instance.
     */
    @JvmField
    var delegate: Any? = null

    companion object {
        @JvmField
        var sInstance: MultiRoleHolder? = null

        // The shared cookie holder under the name ResponseCallback and BrowserActivity use.
        @JvmStatic
        var instance: MultiRoleHolder?
            get() = sInstance
            set(value) {
                sInstance = value
            }

        /**
         * Builds a kind-2 holder whose delegate is the SymbolLookup result for a one-character
         * string; null, empty or longer input skips the lookup and stores
         * SymbolKind.UNINITIALIZED. For example "x" looks up 'x', while "xy" gets UNINITIALIZED.
         */
        @JvmStatic
        fun fromSymbol(c: String?): MultiRoleHolder {
            val kind = if (!TextUtils.isEmpty(c) && c!!.length <= 1) SymbolLookup.lookup(c[0]) else SymbolKind.UNINITIALIZED
            return MultiRoleHolder(2, kind)
        }
    }

    /**
     * Kinds 12, 16, 17 and 23 get new containers that later methods cast to: kind 23's list is
     * what findRegistered scans and kind 16's deque is what recycle fills. Every other kind gets
     * the CookieManager singleton that readSessionId and putCookie expect.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            12 -> this.delegate = DelegatingHelper(9)
            16 -> this.delegate = ArrayDeque<PooledEntry>(0)
            17 -> this.delegate = CopyOnWriteArrayList<Any?>()
            23 -> this.delegate = ArrayList<Registration>()
            else -> this.delegate = CookieManager.getInstance()
        }
    }

    constructor(kind: Int, delegate: Any?) {
        this.kind = kind
        this.delegate = delegate
    }

    /**
     * The flag is ignored and delegate stays null, so only methods that never read delegate, or
     * that check it for null as the DashSource callbacks do, work on such an instance.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(context: Context) {
        this.kind = 8
        this.delegate = SessionHolder(context)
    }

    constructor(info: ContentInfo) {
        this.kind = 24
        this.delegate = info
    }

    /**
     * API 30 and above wraps the view in an InsetsHolder30 and also sets its view field; older
     * versions use InsetsHolder. In both cases this holder is kind 25 and the inner holder is
     * built with 26.
     */
    constructor(v: View) {
        this.kind = 25
        if (Build.VERSION.SDK_INT >= 30) {
            val holder = InsetsHolder30(26, v)
            holder.view = v
            this.delegate = holder
        } else {
            this.delegate = InsetsHolder(26, v)
        }
    }

    /**
     * Controller-only form: the InsetsHolder30 gets no view, only the given controller.
     */
    constructor(c: WindowInsetsController) {
        this.kind = 25
        val holder = InsetsHolder30(26, null)
        holder.controller = c
        this.delegate = holder
    }

    constructor(fragment: MediaPickerFragment) {
        this.kind = 26
        this.delegate = fragment
    }

    /**
     * Reports the menu as ready on every prepare without changing it, so it stays as
     * onCreateActionMode built it.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return true
    }

    /**
     * Linear scan, under this instance's lock, over the kind-23 list in insertion order. The first
     * registration whose type is c or a supertype of c wins, so an earlier, broader registration
     * hides a later, narrower one. No match returns null; a null c throws NullPointerException
     * unless the list is empty.
     */
    @Synchronized
    fun findRegistered(c: Class<*>?): Handle? {
        val registrations = delegate as ArrayList<Registration>
        val size = registrations.size
        for (i in 0..<size) {
            val registration = registrations[i]
            if (registration.type.isAssignableFrom(c!!)) {
                return registration.value
            }
        }
        return null
    }

    fun readSessionId(): String? {
        val url = "https://" + AppConfig.domain + "/"
        val cookie = (delegate as CookieManager).getCookie(url)!!
        val cookies = Regex(";").split(cookie, 0).toTypedArray()
        for (str2 in cookies) {
            if (StringUtils.containsText(str2, "sid")) {
                return Regex("=").split(str2, 0).toTypedArray()[1]
            }
        }
        return null
    }

    /**
     * Version 3 selects SettingsTransformV3; any other number logs an error and uses
     * DefaultSettingsTransform. A missing settings_version makes getInt throw JSONException first.
     * The delegate must be a CurrentTimeProvider, handed to the chosen transform's parse.
     */
    fun parseSettings(json: JSONObject): Settings {
        val version = json.getInt("settings_version")
        val transform: SettingsJsonTransform
        if (version != 3) {
            Log.e(
                "FirebaseCrashlytics",
                "Could not determine SettingsJsonTransform for settings version " + version +
                    ". Using default settings values.",
                null
            )
            transform = DefaultSettingsTransform(19)
        } else {
            transform = SettingsTransformV3(19)
        }
        return transform.parse(delegate as CurrentTimeProvider, json)
    }

    /**
     * Loops because one InputStream.read may return fewer bytes than asked. It stops after length
     * bytes or at end of stream and returns the count read. Only a stream already at its end with
     * nothing read throws EndOfStreamException. Example: length 10 with 6 bytes left returns 6,
     * and the next call throws. A length of 0 returns 0 without reading.
     */
    @Throws(IOException::class)
    fun readFully(length: Int, buffer: ByteArray): Int {
        var total = 0
        var read = 0
        while (total < length) {
            read = (delegate as InputStream).read(buffer, total, length - total)
            if (read == -1) {
                break
            }
            total += read
        }
        if (total == 0 && read == -1) {
            throw EndOfStreamException()
        }
        return total
    }

    /**
     * Registers each listener at most once. Under a lock on e, a listener equal to the first item
     * of a stored pair only logs a warning; otherwise a new k0_2 is paired with it and stored.
     * When h is set, direct registration is tried and the listed exceptions are logged and fall
     * through to passing an r0_2 to b. Any other exception propagates. With h null the r0_2 path
     * runs at once.
     */
    fun addEventListener(listener: OnEventListener) {
        val measurement = delegate as l0_2
        val wrapper: k0_2 = synchronized(measurement.e) {
            for (i in 0 until measurement.e.size) {
                if (listener == (measurement.e[i] as Pair<*, *>).first) {
                    Log.w(measurement.a, "OnEventListener already registered.")
                    // Because synchronized is inline, this return leaves addEventListener itself
                    // and releases the lock on the way out.
                    return
                }
            }
            val created = k0_2(listener)
            measurement.e.add(Pair(listener, created))
            created
        }
        if (measurement.h != null) {
            try {
                measurement.h.registerOnMeasurementEventListener(wrapper)
                return
            } catch (e: Exception) {
                when (e) {
                    is RemoteException, is BadParcelableException, is IllegalArgumentException,
                    is IllegalStateException, is NetworkOnMainThreadException, is NullPointerException,
                    is SecurityException, is UnsupportedOperationException ->
                        Log.w(measurement.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.")
                    else -> throw e
                }
            }
        }
        measurement.b(r0_2(measurement, wrapper, 1))
    }

    /**
     * Clears key and value before pooling so the pooled entry keeps no reference to its last
     * contents; offer appends it at the tail of the kind-16 deque.
     */
    @Synchronized
    fun recycle(entry: PooledEntry) {
        entry.key = null
        entry.value = null
        (delegate as ArrayDeque<PooledEntry>).offer(entry)
    }

    override fun priority(): Int {
        return 1
    }

    /**
     * LevelMap turns level into a branch: 1 errors; 2 warnings and 3 info, each split three ways
     * with fromService checked first, then non-internal to the external channel, else the plain
     * one; 4 debug; anything else verbose. Example: branch 2 with fromService false and internal
     * false uses externalWarnings. One to three arguments go to the matching call, while none or
     * more than three log only the message and drop the arguments.
     */
    fun dispatchLog(level: Int, message: String?, args: List<Any?>, fromService: Boolean, internal: Boolean) {
        val branch = LevelMap.levels[IntHashing.ordinal(level)]
        val core: MeasurementCore = delegate as MeasurementHub
        val channel: InfoLogger = when (branch) {
            1 -> core.getLogger().errors
            2 -> {
                val logger: EventLogger = core.getLogger()
                if (fromService) logger.serviceWarnings else if (!internal) logger.externalWarnings else logger.warnings
            }
            3 -> {
                val logger: EventLogger = core.getLogger()
                if (fromService) logger.serviceInfo else if (!internal) logger.externalInfo else logger.info
            }
            4 -> core.getLogger().debug
            else -> core.getLogger().verbose
        }
        when (args.size) {
            1 -> channel.logWithArgument(args[0], message)
            2 -> channel.logWithTwoArguments(message, args[0], args[1])
            3 -> channel.logWithThreeArguments(message, args[0], args[1], args[2])
            else -> channel.log(message)
        }
    }

    /**
     * Kind 10 gives an AssetUriLoader over an AssetManager delegate and kind 11 a UriLoader given
     * this holder. Any other kind gets a CachedModelLoader and needs a DelegatingHelper delegate,
     * which the Int constructor creates for kind 12.
     */
    override fun build(factory: MultiModelLoaderFactory): ModelLoader {
        return when (kind) {
            10 -> AssetUriLoader(delegate as AssetManager, 0, this)
            11 -> UriLoader(this)
            else -> CachedModelLoader(delegate as DelegatingHelper)
        }
    }

    /**
     * Returns a new list handed to a ModelCollector while the controller adapter's forEachModel
     * visits its models.
     */
    override fun collectItems(): ArrayList<Any?> {
        val list = ArrayList<Any?>()
        (delegate as BaseSyncController).getAdapter().forEachModel(ModelCollector(list))
        return list
    }

    /**
     * Treats a class's direct supertypes as its neighbors. Each supertype's classifier is reduced
     * to its original, and only class descriptors that the resolver maps to a non-null
     * ResolvedClass are kept. Other classifiers and unresolved classes are dropped, so the result
     * can be shorter than the supertype list.
     */
    override fun getNeighbors(node: Any?): Iterable<*> {
        val descriptor: ClassifierDescriptor = node as ClassDescriptor
        val resolver = delegate as SupertypeResolver
        val supertypes: Collection<*> = descriptor.typeConstructor.supertypes
        val list = ArrayList<ResolvedClass>()
        for (type in supertypes as Iterable<KotlinType>) {
            val classifier: ClassifierDescriptor? = type.getConstructor().getDeclarationDescriptor()
            var resolved: ResolvedClass? = null
            val original: ClassifierDescriptor? = classifier?.getOriginal()
            val classDescriptor: ClassDescriptor? = if (original is ClassDescriptor) original else null
            if (classDescriptor != null) {
                resolved = resolver.resolve(classDescriptor)
            }
            if (resolved != null) {
                list.add(resolved)
            }
        }
        return list
    }

    override fun provideDisplay(consumer: DisplayConsumer) {
        consumer.accept((delegate as WindowManager).defaultDisplay)
    }

    /**
     * Returns one byte, 0 to 255, as a Short; end of stream throws rather than returning -1.
     */
    @Throws(IOException::class)
    override fun readShort(): Short {
        val read = (delegate as InputStream).read()
        if (read == -1) throw EndOfStreamException()
        return read.toShort()
    }

    /**
     * Big-endian over two bytes with the first byte high, since the operands are evaluated left to
     * right: bytes 0x12 then 0x34 give 0x1234. Results stay in 0 to 65535.
     */
    @Throws(IOException::class)
    override fun readInt(): Int = (readShort().toInt() shl 8) or readShort().toInt()

    /**
     * Together with getEventTime and getEventsAt, exposes a single fixed event list that does not
     * change with time: there is never a next index.
     */
    override fun getNextEventIndex(timeUs: Long): Int {
        return -1
    }

    override fun onLoadCanceled(loadEventInfo: DataSpec, elapsedMs: Long, loadDurationMs: Long, released: Boolean) {}

    override fun source(): Int = (delegate as ContentInfo).source

    override fun flags(): Int = (delegate as ContentInfo).flags

    /**
     * Accepts only an empty or null origin; any origin text throws. The event is logged under
     * origin "auto" and name "_err" with the current wall-clock time, and the name argument is
     * ignored.
     */
    override fun onEvent(origin: String?, name: String?, params: Bundle?) {
        val empty = TextUtils.isEmpty(origin)
        val service = delegate as MeasurementService
        if (!empty) {
            throw IllegalStateException("Unexpected call on client side")
        }
        service.logEventInternal("auto", "_err", params, true, true, System.currentTimeMillis())
    }

    override fun clip(): ClipData = (delegate as ContentInfo).clip

    /**
     * With no listener set on the ApiRequest the update is dropped.
     */
    override fun onProgress(done: Long, total: Long) {
        val callback = (delegate as ApiRequest).progressListener
        if (callback != null) {
            callback.invoke(done, total)
        }
    }

    override fun onResponse(url: String?, status: Int, error: Throwable?, body: ByteArray?, headers: Map<*, *>?) {
        (delegate as NetworkResponseHandler).handleResponse(url, status, error, body, headers)
    }

    override fun buildFetcher(uri: Uri): e_2 {
        return a_2(delegate as ContentResolver, uri, 1)
    }

    /**
     * Adds a single item, which is why onActionItemClicked does not check which item was clicked.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu): Boolean {
        val item = menu.add(0, 2131361966, 0, 2132017360)
        // Shown as its title, the action's word: a bar narrower than 480dp shows an item with an icon without its title.
        item.setShowAsAction(6)
        return true
    }

    /**
     * A null delegate makes this a no-op. Assertions.enabled is read under its lock. When false, a
     * time-offset failure is logged and the resolver refreshes the manifest; when true, onResolved
     * runs.
     */
    override fun onLoadCompleted(loadEventInfo: DataSpec, mediaLoadData: Long, loadDurationMs: Long) {
        val dashSource = delegate as DashSource?
        if (dashSource != null) {
            val enabled = synchronized(Assertions.lock) { Assertions.enabled }
            if (!enabled) {
                val e = IOException(ConcurrentModificationException())
                val resolver = dashSource.resolver
                Assertions.logError("DashMediaSource", "Failed to resolve time offset.", e)
                resolver.refreshManifest(true)
            } else {
                dashSource.onResolved()
            }
        }
    }

    /**
     * The selection is copied into a new list before finish runs, so clearing the set later, as
     * onDestroyActionMode does, leaves the delivered list intact. An empty selection delivers
     * nothing, and a null adapter throws.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        val fragment = delegate as MediaPickerFragment
        val adapter = fragment.adapter!!
        val selected: LinkedHashSet<*> = adapter.selectedItems
        val list = ArrayList<Any?>(selected)
        val actionMode = fragment.progressHelper
        if (actionMode != null) {
            actionMode.finish()
        }
        if (!list.isEmpty()) {
            fragment.deliverResult(list)
        }
        return true
    }

    override fun getEventTime(index: Int): Long {
        return 0L
    }

    /**
     * Every error gets the same handling regardless of errorCount: log, refresh the manifest when
     * a source is set, and return NO_RETRY.
     */
    override fun onLoadError(loadEventInfo: DataSpec, mediaLoadData: IOException, errorCount: Int): LoadErrorAction {
        val activeDashMediaSource = delegate as DashSource?
        if (activeDashMediaSource != null) {
            val resolver = activeDashMediaSource.resolver
            Assertions.logError("DashMediaSource", "Failed to resolve time offset.", mediaLoadData)
            resolver.refreshManifest(true)
        }
        return LoadErrorActions.NO_RETRY
    }

    /**
     * Negative counts skip nothing. InputStream.skip may return 0 before the end, so the loop then
     * reads one byte to tell a stall from end of stream: -1 stops, otherwise that byte counts as
     * skipped. Skipping 10 from a 4-byte stream returns 4.
     */
    @Throws(IOException::class)
    override fun skip(count: Long): Long {
        if (count < 0) return 0L
        var remaining = count
        while (remaining > 0) {
            val stream = delegate as InputStream
            val skipped = stream.skip(remaining)
            if (skipped > 0) { remaining -= skipped; continue }
            if (stream.read() == -1) break
            remaining--
        }
        return count - remaining
    }

    /**
     * Clears and redraws only when something is selected, so an empty selection triggers no
     * refresh.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        val adapter = (delegate as MediaPickerFragment).adapter
        if (adapter != null) {
            val selected = adapter.selectedItems
            if (!selected.isEmpty()) {
                selected.clear()
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun toString(): String {
        return when (kind) {
            // Kind 19 expects a Fragment delegate, and kind 24 a ContentInfo.
            19 -> super.toString() + "{fragment=" + (delegate as Fragment) + "}"
            24 -> "ContentInfoCompat{" + (delegate as ContentInfo) + "}"
            else -> super.toString()
        }
    }

    override fun release() {}

    override fun buildAssetFetcher(manager: AssetManager, path: String): e_2 {
        return j(manager, path, 0)
    }

    override fun contentInfo(): ContentInfo = delegate as ContentInfo

    /**
     * A host that canonicalizes to null returns without storing anything. Name and value must
     * already be trimmed or require throws IllegalArgumentException. The cookie uses path "/" and
     * the canonical domain and is stored twice, under ".host" and under the bare host.
     */
    fun putCookie(name: String, value: String, host: String) {
        if (HostUtils.canonicalize(host) == null) {
            return
        }
        val domain = HostUtils.canonicalize(host)
        if (domain == null) {
            throw IllegalArgumentException("unexpected domain: " + host)
        }
        require(StringUtils2.startsWithText("/", "/", false)) { "path must start with '/'" }
        require(StringUtils.trimText(name).toString() == name) { "name is not trimmed" }
        require(StringUtils.trimText(value).toString() == value) { "value is not trimmed" }
        val cookie = CookieEntry(name, value, 253402300799999L, domain, "/", false, false, false, false)
        val dotHost = ".$host"
        val serialized = cookie.toString()
        val cookieManager = delegate as CookieManager
        cookieManager.setCookie(dotHost, serialized)
        cookieManager.setCookie(host, cookie.toString())
    }

    /**
     * Returns the delegate list itself for every time, so later changes to it show through.
     */
    override fun getEventsAt(timeUs: Long): List<*> {
        return delegate as List<*>
    }

    fun setCookie(name: String, value: String) {
        // Reduce the configured domain to the label directly under its registry suffix.
        var domainName = DomainName(AppConfig.domain)
        val suffixIndex = domainName.suffixIndex
        // Index 1 keeps the name unchanged; larger values keep parts from suffixIndex - 1 to the
        // end, so parts [a, b, c] with index 2 keep b and c before joining.
        if (suffixIndex != 1) {
            if (suffixIndex <= 0) {
                throw IllegalStateException(MessageFormatter.format("Not under a registry suffix: %s", domainName.name))
            }
            val parts = domainName.parts
            val suffixParts = parts.subList(suffixIndex - 1, parts.size)
            val joined = DomainName.JOINER.join(suffixParts)
            domainName = DomainName(Objects.requireNonNull(joined))
        }
        putCookie(name, value, domainName.name)
        // The same cookie also goes to each extra host, and each one passes through putCookie's
        // checks.
        for (extraHost in CookieDomains.additionalHosts as List<String>) {
            putCookie(name, value, extraHost)
        }
    }
}
