/*
 * Each method in this class casts the shared delegate field to the one type it needs and forwards
 * to it, so one class can serve many unrelated callback, factory, visitor and lock interfaces. The
 * constructor decides what delegate holds, such as a cookie manager, a lock, a settings file, a
 * declaration container, a preference store, a gesture detector, a list, a set or a model cache.
 * The kind field records which constructor or tag built the instance, but only createLoader and
 * toString read it. Every other method simply casts, so calling a method that does not match the
 * stored delegate fails at the cast. The companion builds and keeps one instance of the
 * preference-store kind, created on first request.
 */
package app.multi

import app.chat.async.BaseSyncController
import app.chat.async.ModelCollector
import lists.ListCompiler
import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.GestureDetector
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import androidx.recyclerview.widget.RecyclerView
import app.annotations.AnnotationVisitor
import app.annotations.ArgumentVisitor
import app.builders.BuilderArgs
import app.builders.ComponentBuilder
import app.chat.callbacks.ChatButtonsHost as ActionHandler
import app.chat.handlers.ChatButtonClickListener
import app.chat.views.ContactChipView as ChatButton
import app.collect.ItemSource
import app.common.CommonUtils
import app.components.SourceComponent
import app.crash.CrashFileStore
import app.descriptors.ClassDescriptor
import app.descriptors.ClassifierDescriptor
import app.descriptors.ConstructorDescriptor
import app.descriptors.DeclarationVisitor
import app.descriptors.FunctionDescriptor
import app.descriptors.PackageFragmentDescriptor
import app.descriptors.PackageViewDescriptor
import app.descriptors.PropertyDescriptor
import app.descriptors.TypeAliasDescriptor
import app.descriptors.VariableDescriptor
import app.descriptors.impl.PropertyGetterDescriptorImpl
import app.descriptors.impl.PropertySetterDescriptorImpl
import app.descriptors.impl.TypeParameterDescriptorImpl
import app.descriptors.impl.ValueParameterRef
import com.bumptech.glide.load.Options
import app.encoding.Encoder
import app.errors.CustomError
import app.factory.ObjectFactory
import app.fragments.FragmentListener
import androidx.fragment.app.Fragment
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import app.insets.InsetsListener
import androidx.core.view.WindowInsetsCompat
import app.javapkg.JavaPackageFragment
import app.jvm.AnnotationIds
import app.loaders.AssetFetcherFactory
import app.loaders.AssetUriLoader
import app.loaders.ModelCache
import app.loaders.ModelLoader
import app.loaders.ModelLoaderFactory
import app.loaders.MultiModelLoaderFactory
import app.loaders.UriFetcherFactory
import app.loaders.UriModelLoader
import app.locks.LockHandle
import app.logging.Logger
import app.lookup.LookupLocation
import app.tasks.MeasurementHub
import app.measurement.NetworkResultCallback
import app.media2.AudioErrorTask
import app.media2.MediaAudioRenderer
import app.modules.ModuleNode
import app.names.ClassId
import app.names.Name
import app.packages.PackageFragmentProvider
import app.playback.PlaybackComponent
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import app.recycler.BoundsCallback
import app.reflect.DeclarationContainer
import app.reflect.FunctionImpl
import app.reflect.MutablePropertyImpl0
import app.reflect.MutablePropertyImpl1
import app.reflect.MutablePropertyImpl2
import app.reflect.PropertyImpl0
import app.reflect.PropertyImpl1
import app.reflect.PropertyImpl2
import app.sheets.EdgeToEdgeCallback
import app.sheets.SheetDialog
import app.source.SourceElement
import app.structure.ReflectJavaClass
import app.tasks.Continuation
import app.tasks.Task
import app.tree.CollectingVisitor
import app.tree.ItemContainer
import app.typing.TypeVisitor
import app.attach.AppUtils as Dimens
import app.upload.ProgressListener as UploadListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.Callable
import java.util.concurrent.locks.Lock
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Both fields are public JVM fields, so other code can read kind and swap delegate after
 * construction; nothing here checks again that delegate still matches kind.
 */
class DelegatingHelper : Continuation, ObjectFactory, NetworkResultCallback, UploadListener, ModelLoaderFactory, AssetFetcherFactory, Encoder, UriFetcherFactory, CookieJar, TypeVisitor, InsetsListener, BoundsCallback, FragmentListener, ItemSource, LockHandle, DeclarationVisitor<Any?, Any?>, AnnotationVisitor, ListCompiler {
    /**
     * Tag set by every constructor; the single-argument typed constructors fix it themselves: 12
     * for the settings file, 24 for a declaration container, 0 for the preference store, 25 for a
     * gesture detector and 14 for a lock.
     */
    @JvmField
    val kind: Int

    /**
     * Untyped target that each method casts to the type it needs; it is mutable and may be null,
     * as the kind 15 branch below leaves it.
     */
    @JvmField
    var delegate: Any?

    // The delegate's type depends on the kind passed in.
    constructor(kind: Int) {
        this.kind = kind
        // Example: kind 13 stores the CookieManager instance that saveFromResponse and
        // loadForRequest then use, kind 23 a new ArrayList and kind 28 a new HashSet; any other
        // kind, including 8, falls through to a new ModelCache.
        if (kind == 13) {
            this.delegate = CookieManager.getInstance()
        } else if (kind == 15) {
            this.delegate = null
        } else if (kind == 23) {
            this.delegate = ArrayList<Any?>()
        } else if (kind == 28) {
            val set = HashSet<Any?>()
            this.delegate = set
        } else {
            this.delegate = ModelCache(500L)
        }
    }

    /**
     * Nothing here ties delegate to kind; createLoader expects an AssetManager when kind is 8, and
     * toString expects a Fragment when kind is 19.
     */
    constructor(kind: Int, delegate: Any?) {
        this.kind = kind
        this.delegate = delegate
    }

    constructor(fileStore: CrashFileStore) {
        this.kind = 12
        // The settings file sits directly under the store's root directory; building this instance
        // creates no file, and readCachedSettings reads it only if it exists.
        this.delegate = File(fileStore.rootDir as File, "com.crashlytics.settings.json")
    }

    constructor(container: DeclarationContainer) {
        this.kind = 24
        this.delegate = container
    }

    constructor(context: Context) {
        this.kind = 0
        // The store comes from its own getInstance, then the saved account and the saved options
        // are loaded in that order, so both are loaded before this constructor returns.
        val store = PreferenceStore.getInstance(context)
        this.delegate = store
        store.loadSavedAccount()
        store.loadSavedOptions()
    }

    constructor(context: Context, listener: GestureDetector.SimpleOnGestureListener) {
        this.kind = 25
        // A null Handler makes GestureDetector use the calling thread's looper, so this
        // constructor must run on a thread that has one.
        this.delegate = GestureDetector(context, listener, null)
    }

    constructor(lock: Lock) {
        // Kind 14 backs lock and unlock, which forward straight to this Lock.
        this.kind = 14
        this.delegate = lock
    }

    override fun getPaddingLeft2(): Int {
        return (this.delegate as androidx.recyclerview.widget.a_2).paddingLeft
    }

    // Picks the property implementation by mutability and receiver count.
    override fun createPropertyAccessor(descriptor: PropertyDescriptor, data: Any?): Any? {
        // Example: a property declared inside a class as an extension has both a dispatch and an
        // extension receiver, so receiverCount is 2; a top-level non-extension val has neither,
        // giving 0 and PropertyImpl0.
        val receiverCount = (if (descriptor.dispatchReceiver() != null) 1 else 0) + (if (descriptor.extensionReceiver() != null) 1 else 0)
        val isVar = descriptor.isVar()
        val container = this.delegate as DeclarationContainer
        if (isVar) {
            if (receiverCount == 0) {
                return MutablePropertyImpl0(container, descriptor)
            }
            if (receiverCount == 1) {
                return MutablePropertyImpl1(container, descriptor)
            }
            if (receiverCount == 2) {
                return MutablePropertyImpl2(container, descriptor)
            }
        } else {
            if (receiverCount == 0) {
                return PropertyImpl0(container, descriptor)
            }
            if (receiverCount == 1) {
                return PropertyImpl1(container, descriptor)
            }
            if (receiverCount == 2) {
                return PropertyImpl2(container, descriptor)
            }
        }
        throw CustomError("Unsupported property: " + descriptor, 1)
    }

    override fun getRightMarginWithOffset(view: View): Int {
        // The view's layout params must be RecyclerView.LayoutParams or the cast throws; only
        // their margin fields are used.
        val layoutParams: ViewGroup.MarginLayoutParams = view.getLayoutParams() as RecyclerView.LayoutParams
        return (this.delegate as androidx.recyclerview.widget.a_2).getDecoratedRight(view) + layoutParams.rightMargin
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // Each cookie is written separately under the full request URL, using the header text that
        // Cookie.toString produces; an empty list writes nothing.
        for (cookie in cookies) {
            val header = cookie.toString()
            (this.delegate as CookieManager).setCookie(url.toString(), header)
        }
    }

    override fun visitTypeAliasDescriptor(descriptor: TypeAliasDescriptor, data: Any?): Any? {
        return null
    }

    override fun visitValueParameter(descriptor: ValueParameterRef, data: Any?): Any? {
        return null
    }

    fun onAudioSinkError(e: Exception) {
        Logger.logError("MediaCodecAudioRenderer", "Audio sink error", e)
        // The error is logged first and then handed to the renderer's event dispatcher; with no
        // handler it is only logged and no listener hears of it.
        val dispatcher = (this.delegate as MediaAudioRenderer).eventDispatcher
        val handler = dispatcher.handler as Handler?
        if (handler != null) {
            // Posting runs the report later on the handler's thread instead of on the caller's
            // thread.
            handler.post(AudioErrorTask(dispatcher, e, 1))
        }
    }

    // Removes buttons for chats no longer present and adds buttons for new ones.
    fun syncChatButtons(usernames: Set<String>) {
        val handler = this.delegate as ActionHandler
        // Buttons whose usernames are missing from the new set are removed first, so the emptiness
        // check on buttons below sees only the buttons that remain.
        val removed = handler.chatButtons.keys.subtract(usernames)
        for (username in removed) {
            handler.removeChatButton(username)
        }
        val buttons = handler.chatButtons
        // Computed after the removals, so a username in both sets keeps its existing button; an
        // empty usernames set removes every button and adds none.
        val added = usernames.subtract(buttons.keys)
        for (username in added) {
            val context = SpacesChatsApp.resolveContext(handler.requireHostContext())
            val button = ChatButton(context, username)
            button.setButtonPadding(Dimens.dp(10))
            val container: ViewGroup? = handler.buttonsContainer
            if (container != null) {
                container.addView(button)
            }
            // Example: if the map is empty when two new usernames arrive, only the first gets the
            // 6 dp side and bottom padding on the container, because the put below makes the map
            // non-empty for the second.
            if (buttons.isEmpty()) {
                val view: View? = handler.buttonsContainer
                if (view != null) {
                    view.setPadding(Dimens.dp(6), 0, Dimens.dp(6), Dimens.dp(6))
                }
            }
            // The button enters the map even when there is no container to hold it, so a later
            // call will not try to add it again.
            buttons.put(username, button)
            // The cancel button's listener carries this username, so a click is tied to this chat.
            button.getCancelButton().setOnClickListener(ChatButtonClickListener(handler, 3, username))
        }
    }

    fun readCachedSettings(): JSONObject? {
        // Levels 3 and 2 are Log.DEBUG and Log.VERBOSE, so these messages are written only when
        // the tag is enabled at that level.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null)
        }
        var settings: JSONObject? = null
        var stream: FileInputStream? = null
        try {
            val settingsFile = this.delegate as File
            // A missing file returns null without an error log, the same value a read failure
            // returns, so callers cannot tell the two cases apart by the result.
            if (!settingsFile.exists()) {
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null)
                }
                settings = null
            } else {
                stream = FileInputStream(settingsFile)
                // The whole file is read into a string and parsed; malformed JSON throws a
                // JSONException, which the catch below logs, leaving settings null.
                settings = JSONObject(CommonUtils.streamToString(stream))
            }
        } catch (e: Exception) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e)
        } finally {
            // Runs on every path, including when the file was absent and stream is still null.
            CommonUtils.closeOrLog(stream, "Error while closing settings cache file.")
        }
        return settings
    }

    fun removeViewAt(index: Int) {
        val recyclerView = this.delegate as RecyclerView
        // The child is fetched before removal so that the detach callback runs and its animation
        // is cleared while it is still a child; a null child skips both steps.
        val childAt = recyclerView.getChildAt(index)
        if (childAt != null) {
            recyclerView.onChildDetachedFromWindow(childAt)
            childAt.clearAnimation()
        }
        recyclerView.removeViewAt(index)
    }

    // Nested classes are looked up in their outer class, top-level ones in their package.
    fun resolveClassDescriptor(reflectClass: ReflectJavaClass): ClassDescriptor? {
        val fqName = reflectClass.fqName()
        val klass = reflectClass.klass
        val declaringClass = klass.declaringClass
        var result: ClassDescriptor? = null
        // Recursion climbs one declaring class per call until it reaches a top-level class, which
        // the package branch resolves; example: for Outer.Inner.Deep, Deep asks Inner, and Inner
        // asks Outer.
        val outerClass = if (declaringClass != null) ReflectJavaClass(declaringClass) else null
        if (outerClass != null) {
            val outerDescriptor = resolveClassDescriptor(outerClass)
            val scope = if (outerDescriptor != null) outerDescriptor.innerClassesScope() else null
            val classifier: ClassifierDescriptor? = if (scope != null) scope.getClassifier(Name.identifier(klass.simpleName), LookupLocation.FROM_JAVA_LOADER) else null
            // A nested class whose outer class cannot be resolved, or whose name maps to a
            // classifier that is not a class, yields null; the package lookup below is not tried
            // for it.
            return if (classifier is ClassDescriptor) classifier else result
        }
        val parentName = fqName.parent()
        // Only the first fragment for the parent package name is consulted, and it must be a
        // JavaPackageFragment or the cast throws; with no fragment the result stays null.
        val fragment = (this.delegate as PackageFragmentProvider).getPackageFragments(parentName).firstOrNull() as JavaPackageFragment?
        if (fragment != null) {
            val scope = fragment.memberHolder.javaScope
            result = scope.findClassByJavaClass(Name.identifier(klass.simpleName), reflectClass)
        }
        return result
    }

    @Synchronized
    fun clearPreferences() {
        // Two locks are held: the method is synchronized on this helper, and the store's own lock
        // guards the edit, so other code holding that lock is kept out too.
        val store = this.delegate as PreferenceStore
        val lock = store.lock
        lock.lock()
        try {
            // Every key is cleared in one edit, and the finally block unlocks even if the edit
            // throws.
            store.preferences.edit().clear().apply()
        } finally {
            lock.unlock()
        }
    }

    override fun createLoader(multiFactory: MultiModelLoaderFactory): ModelLoader {
        // Kind 8 expects an AssetManager in delegate and passes this helper along with it; every
        // other kind builds a UriModelLoader around this helper.
        if (this.kind == 8) {
            return AssetUriLoader(this.delegate as AssetManager, 0, this)
        }
        return UriModelLoader(this)
    }

    // Kind 22 (a message loader): the video viewer pages through the videos of the messages its
    // adapter holds (the viewer finds the tapped video among them).
    override fun collectItems(): ArrayList<Any?> {
        val list = ArrayList<Any?>()
        (delegate as BaseSyncController).getAdapter().forEachModel(ModelCollector(list))
        // Messages that are not BaseMessageModel, or that have no attachments, add nothing, and
        // non-video attachments or null videos are dropped; example: messages holding a photo and
        // a video, plus one video, give a two-item list.
        return ArrayList(list.flatMap { (it as? com.alladex.app.cyrinex.models.BaseMessageModel)?.attachments.orEmpty() }
            .mapNotNull { (it as? com.alladex.app.cyrinex.models.files.attach.AttachModel.VideoAttachModel)?.video })
    }

    override fun getItems(): ArrayList<Any?> {
        val list = ArrayList<Any?>()
        (this.delegate as ItemContainer).tree().accept(CollectingVisitor(list))
        return list
    }

    override fun visitPropertyGetterNull(descriptor: VariableDescriptor, data: Any?): Any? {
        return null
    }

    override fun writeStreamToFile(data: Any, file: File, options: Options): Boolean {
        val input = data as InputStream
        val pool = this.delegate as ArrayPool
        // A pooled 65536-byte array is borrowed instead of allocated on every call, and the
        // finally block returns it to the pool on success and on failure.
        val buffer = pool.get(65536, ByteArray::class.java)
        var success = false
        var output: OutputStream? = null
        try {
            output = FileOutputStream(file)
            while (true) {
                val read = input.read(buffer)
                // read returns -1 only at end of stream, and each write copies exactly the bytes
                // read, so a short final chunk is written as is.
                if (read == -1) {
                    break
                }
                output.write(buffer, 0, read)
            }
            // Closing inside the try means an IOException thrown during close leaves success
            // false.
            output.close()
            success = true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            if (output != null) {
                // This close covers the path where an exception skipped the one above; any error
                // it raises is ignored.
                try {
                    output.close()
                } catch (ignored: IOException) {
                }
            }
            pool.put(buffer)
        }
        // Exceptions other than IOException are not caught and propagate after the finally block
        // has returned the buffer.
        return success
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val cookie = (this.delegate as CookieManager).getCookie(url.toString())
        // A null or empty cookie string means there are no cookies and returns an empty list.
        if (cookie != null && cookie.length != 0) {
            // CookieManager returns all cookies for the URL as one string joined by semicolons;
            // each piece is parsed on its own, and pieces Cookie.parse rejects are dropped.
            val parts = Regex(";").split(cookie, 0).toTypedArray()
            val list = ArrayList<Cookie>(parts.size)
            for (part in parts) {
                val parsed = Cookie.parse(url, part)
                if (parsed != null) {
                    list.add(parsed)
                }
            }
            return list
        }
        return emptyList()
    }

    override fun flush() {
        // Nothing to do.
    }

    override fun visitFunctionDescriptor(descriptor: PropertyGetterDescriptorImpl, data: Any?): Any? {
        // Getters, setters and constructors are all routed to visitPropertyDescriptor, so each
        // becomes a FunctionImpl over the same container.
        return visitPropertyDescriptor(descriptor, data)
    }

    override fun visitClassDescriptor(descriptor: ConstructorDescriptor, data: Any?): Any? {
        return visitPropertyDescriptor(descriptor, data)
    }

    override fun visitClassNull(descriptor: ClassDescriptor, data: Any?): Any? {
        return null
    }

    override fun findTypeAlias(classId: ClassId, source: SourceElement): ArgumentVisitor? {
        // Only the marker annotation sets the shared BooleanRef, and nothing here resets it, so
        // once true it stays true; null is returned for every annotation, so no argument visitor
        // is used.
        if (classId == AnnotationIds.MARKER) {
            (this.delegate as Ref.BooleanRef).element = true
        }
        return null
    }

    override fun getAvailableWidth(): Int {
        val layoutManager = this.delegate as androidx.recyclerview.widget.a_2
        return layoutManager.width - layoutManager.paddingRight
    }

    override fun onProgress(uploadedBytes: Long, totalBytes: Long) {
        // With no progress callback on the request, progress reports do nothing; otherwise the
        // byte counts are passed through unchanged.
        val callback = (this.delegate as ApiRequest).progressCallback
        if (callback != null) {
            callback.invoke(uploadedBytes, totalBytes)
        }
    }

    override fun lock() {
        (this.delegate as Lock).lock()
    }

    override fun reportFailure(source: String, type: Int, error: Throwable?, body: ByteArray?, headers: Map<*, *>?) {
        (this.delegate as MeasurementHub).handleNetworkResult(source, type, error, body, headers)
    }

    override fun createUriFetcher(uri: Uri): com.bumptech.glide.load.data.e_2 {
        return com.bumptech.glide.load.data.m_2(1, uri, this.delegate as ContentResolver)
    }

    override fun visitTypeParameterNull(descriptor: TypeParameterDescriptorImpl, data: Any?): Any? {
        return null
    }

    override fun getLeftMarginWithOffset(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.getLayoutParams() as RecyclerView.LayoutParams
        return (this.delegate as androidx.recyclerview.widget.a_2).getDecoratedLeft(view) - layoutParams.leftMargin
    }

    override fun visitPropertyDescriptor(descriptor: FunctionDescriptor, data: Any?): Any? {
        return FunctionImpl(this.delegate as DeclarationContainer, descriptor)
    }

    override fun createBuilder(): Any {
        val args = this.delegate as BuilderArgs
        // The two builder arguments must be a SourceComponent and a PlaybackComponent, or the
        // casts throw.
        return ComponentBuilder(args.primary as SourceComponent, args.secondary as PlaybackComponent)
    }

    @Throws(Exception::class)
    override fun runCallable(task: Task): Any? {
        // The Task argument is ignored; the stored Callable runs on the caller's thread, and its
        // exception propagates.
        return (this.delegate as Callable<*>).call()
    }

    override fun visitConstructorDescriptor(descriptor: PropertySetterDescriptorImpl, data: Any?): Any? {
        return visitPropertyDescriptor(descriptor, data)
    }

    override fun toString(): String {
        if (this.kind != 19) {
            return super.toString()
        }
        // Kind 19 holds a Fragment. Every other kind uses the default text.
        return super.toString() + "{fragment=" + (this.delegate as Fragment) + "}"
    }

    // Replaces the edge-to-edge callback so it uses the latest insets.
    override fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // The old callback is removed before it is replaced; otherwise both the stale and the new
        // callback would stay registered on the behavior.
        val dialog = this.delegate as SheetDialog
        val oldCallback = dialog.edgeToEdgeCallback
        if (oldCallback != null) {
            dialog.behavior.removeBottomSheetCallback(oldCallback)
        }
        val newCallback = EdgeToEdgeCallback(dialog.container, insets)
        dialog.edgeToEdgeCallback = newCallback
        newCallback.applyToWindow(dialog.window)
        val behavior: BottomSheetBehavior<*> = dialog.behavior
        val callback = dialog.edgeToEdgeCallback
        val callbacks = behavior
        if (callback != null) {
            callbacks.addBottomSheetCallback(callback)
        }
        // The insets are returned unchanged; this listener does not consume them.
        return insets
    }

    override fun unlock() {
        (this.delegate as Lock).unlock()
    }

    override fun createAssetFetcher(assets: AssetManager, path: String): com.bumptech.glide.load.data.e_2 {
        return com.bumptech.glide.load.data.j(assets, path, 1)
    }

    override fun visitTypeAliasNull(descriptor: PackageViewDescriptor, data: Any?): Any? {
        return null
    }

    override fun visitPackageFragmentNull(descriptor: PackageFragmentDescriptor, data: Any?): Any? {
        return null
    }

    override fun getChildView(index: Int): View? {
        return (this.delegate as androidx.recyclerview.widget.a_2).getChildAt(index)
    }

    override fun visitTypeParameterDescriptor(descriptor: ModuleNode, data: Any?): Any? {
        return null
    }

    companion object {
        @JvmField
        var instance: DelegatingHelper? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): DelegatingHelper {
            val applicationContext = context.getApplicationContext()
            // Creation happens under the class lock, so concurrent first calls build a single
            // instance, and the application context is used so the stored helper holds no
            // Activity.
            synchronized(DelegatingHelper::class.java) {
                var current = instance
                if (current == null) {
                    // The first caller's context builds the instance; later calls ignore their
                    // context and return the stored one until instance is set to null again.
                    current = DelegatingHelper(applicationContext)
                    instance = current
                }
                return current
            }
        }
    }
}
