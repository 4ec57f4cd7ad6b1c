/*
 * An abstract base whose two untyped fields, target and host, hold different objects depending on
 * the constructor and on which helper a subclass uses. The helpers cover a Glide
 * ModelLoaderFactory build, connectivity receiver registration, signal removal on a fragment
 * operation, cached MenuItem wrappers, size-based grouping through getSize, and a visibility
 * check. Each helper casts the fields to the type it expects. Calling a helper on an instance set
 * up for another role therefore throws ClassCastException.
 */
package app.loader.core

import activity.HostActivity
import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.util.SparseIntArray
import android.view.MenuItem
import androidx.core.os.CancellationSignal
import androidx.collection.ArrayMap
import fragments.FragmentOperation
import java.io.File
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory as ModelRegistry
import androidx.core.internal.view.SupportMenuItem
import androidx.appcompat.view.menu.MenuItemWrapperICS
import app.loader.core.ConnectivityReceiver

abstract class BaseLoaderFactory : ModelLoaderFactory<Any, Any> {

    // Обобщённое хранилище: Context, SparseIntArray, операция фрагмента или приёмник — в зависимости от наследника
    @JvmField
    var target: Any? = null

    // Обобщённое хранилище: класс данных, SparseIntArray, активность, сигнал отмены или кэш пунктов меню
    @JvmField
    var host: Any? = null

    /**
     * Both fields start as SparseIntArray, which is what clearCache expects in target.
     */
    constructor() {
        target = SparseIntArray()
        host = SparseIntArray()
    }

    /**
     * host stays null here, and wrapMenuItem lazily puts its ArrayMap cache there.
     */
    constructor(context: Context) {
        target = context
    }

    /**
     * The activity supplies the context for registerReceiver and unregister. target is filled by
     * registerReceiver.
     */
    constructor(activity: HostActivity) {
        host = activity
    }

    constructor(target: Any?, host: Any?) {
        this.target = target
        this.host = host
    }

    abstract fun getSize(pos: Int): Int
    abstract fun getType(): Int
    abstract fun onUpdate()

    // ---- ModelLoaderFactory ----

    override fun build(factory: ModelRegistry): ModelLoader<Any, Any> {
        // host must be the resource Class and target a Context. The registry builds one File
        // loader and one Uri loader for that resource class, and FileAndUriLoader combines them.
        val hostClass = host as Class<*>
        val fileLoader: ModelLoader<File, Any> = factory.build(
            File::class.java as Class<File>,
            hostClass as Class<Any>
        )
        val uriLoader: ModelLoader<Uri, Any> = factory.build(
            Uri::class.java as Class<Uri>,
            hostClass as Class<Any>
        )
        val ctx = target as Context
        @Suppress("UNCHECKED_CAST")
        return FileAndUriLoader(
            ctx,
            fileLoader as ModelLoader<File, Any>,
            uriLoader as ModelLoader<Uri, Any>,
            hostClass
        ) as ModelLoader<Any, Any>
    }

    // ---- utility methods ----

    fun unregister() {
        // With no receiver there is nothing to do. The IllegalArgumentException thrown for a
        // receiver that is not registered is swallowed. target is cleared in both cases, so the
        // next registerReceiver creates a new receiver.
        val receiver = target as ConnectivityReceiver? ?: return
        try {
            val activity = host as HostActivity
            activity.context.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // already unregistered
        }
        target = null
    }

    fun registerReceiver() {
        // Unregistering first also nulls target. Each call therefore ends with at most one freshly
        // built ConnectivityReceiver registered.
        unregister()
        val filter = createFilter()
        // A filter with no actions leaves nothing registered.
        if (filter.countActions() == 0) return
        if (target == null) {
            target = ConnectivityReceiver(this, false, 9)
        }
        val activity = host as HostActivity
        activity.context.registerReceiver(target as ConnectivityReceiver, filter)
    }

    // Удаляет сигнал операции; когда сигналов не осталось, операция завершается
    fun removeSignal() {
        val op = target as FragmentOperation
        val signal = host as CancellationSignal
        // remove returns false for a signal that is absent. complete therefore runs only on the
        // call that removes the last signal, and a repeated call with the same signal does
        // nothing.
        val removed = op.signals.remove(signal)
        if (removed && op.signals.isEmpty()) {
            op.complete()
        }
    }

    // Кешированная обёртка MenuItem
    fun wrapMenuItem(item: MenuItem?): MenuItem? {
        // Anything that is not a SupportMenuItem, including null, is returned unchanged.
        if (item !is SupportMenuItem) return item
        if (host == null) {
            host = ArrayMap<SupportMenuItem, MenuItem>()
        }
        @Suppress("UNCHECKED_CAST")
        val cache = host as ArrayMap<SupportMenuItem, MenuItem>
        // The cache is keyed by the original item, so repeated calls return the same wrapper.
        var wrapper = cache.getOrDefault(item, null)
        if (wrapper == null) {
            wrapper = MenuItemWrapperICS(target as Context, item)
            cache.put(item, wrapper)
        }
        return wrapper
    }

    // Номер группы элемента, если группы заполняются подряд до вместимости pageSize
    fun countGroups(totalSize: Int, pageSize: Int): Int {
        // Walks items 0 until totalSize, adding their sizes. An exact fill closes a group, and an
        // overflow closes one and starts the next with the overflowing item. Finally the item at
        // totalSize counts one more group if it does not fit. Example: with pageSize 10 and sizes
        // 4, 6, 5, the running total goes 4, then 10 (groups 1, reset), then 5. If getSize(3) is
        // 7, then 5 + 7 > 10, giving 2.
        var groups = 0
        var current = 0
        val partial = getSize(totalSize)
        for (i in 0 until totalSize) {
            val itemSize = getSize(i)
            current += itemSize
            if (current == pageSize) { groups++; current = 0 }
            else if (current > pageSize) { groups++; current = itemSize }
        }
        if (current + partial > pageSize) groups++
        return groups
    }

    // Находит смещение элемента внутри его группы
    fun findOffset(pos: Int, limit: Int): Int {
        // Uses the same filling walk as countGroups over the items before pos. It returns the
        // space already used in the current group, or 0 if the item exactly equals limit or would
        // overflow. Example: with limit 10, sizes 4, 6, 5 and getSize(3) = 3, the walk gives 5,
        // and 5 + 3 ≤ 10, so it returns 5.
        val total = getSize(pos)
        if (total == limit) return 0
        var rawAccum = 0
        for (i in 0 until pos) {
            val itemSize = getSize(i)
            rawAccum += itemSize
            if (rawAccum == limit) { rawAccum = 0 }
            else if (rawAccum > limit) { rawAccum = itemSize }
        }
        return if (rawAccum + total > limit) 0 else rawAccum
    }

    /**
     * Valid only when target holds the SparseIntArray from the no-arg constructor.
     */
    fun clearCache() {
        (target as SparseIntArray).clear()
    }

    fun isContentVisible(): Boolean {
        val op = target as FragmentOperation
        val f = op.fragment
        val visState = com.bumptech.glide.d_2.g(f.mView)
        val fin = op.finalState
        // Returns true when the value g returns for the fragment's view equals finalState, or when
        // neither value is 2.
        return visState == fin || (visState != 2 && fin != 2)
    }

    // Переопределяется в наследниках
    abstract fun createFilter(): IntentFilter
}
