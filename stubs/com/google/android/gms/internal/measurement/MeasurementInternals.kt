// Stand-in for internals of Google's app measurement (play-services-measurement, generated names): the
// binder proxy of the install referrer service and its parcel helpers, the event-interceptor holder,
// the result receiver and the feature switches. Only TaskRunnable's and the tasks dispatchers'
// measurement kinds reach them; no app code constructs those kinds.
package com.google.android.gms.internal.measurement

import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable

/** A remote service interface. */
interface K_2

/** A binder proxy: c() starts a request parcel, A0() sends it and returns the reply. */
open class F_2(@JvmField val remote: IBinder?, @JvmField val descriptor: String) {
    fun c(): Parcel = Parcel.obtain().apply { writeInterfaceToken(descriptor) }
    fun A0(data: Parcel, code: Int): Parcel {
        val reply = Parcel.obtain()
        try {
            remote!!.transact(code, data, reply, 0)
            reply.readException()
        } finally {
            data.recycle()
        }
        return reply
    }
}

/** The install referrer service's proxy. */
class M(remote: IBinder?) : F_2(remote, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService"), K_2

/** Parcel helpers: a parcelable is written and read behind a presence flag. */
object H_2 {
    @JvmStatic fun c(parcel: Parcel, value: Parcelable?) {
        if (value == null) parcel.writeInt(0) else { parcel.writeInt(1); value.writeToParcel(parcel, 0) }
    }
    @JvmStatic fun a(parcel: Parcel, creator: Parcelable.Creator<*>): Any? =
        if (parcel.readInt() == 0) null else creator.createFromParcel(parcel)
}

/**
 * Holds pending posts (or an event interceptor) in order. The same generated name is also the
 * Picasso callback util.AppUtils.loadImageWithCallback hands its load (url, view, flag, kind 21);
 * what that kind does on the result is not in the tree, so it leaves the result as Picasso shows it.
 */
class S1_2(@JvmField val kind: Int, @JvmField val flag: Boolean) : com.squareup.picasso.Callback {
    @JvmField var url: String? = null
    @JvmField var view: android.widget.ImageView? = null

    constructor(url: String?, view: android.widget.ImageView?, flag: Boolean, kind: Int) : this(kind, flag) {
        this.url = url
        this.view = view
    }

    override fun onSuccess() {}

    override fun onError(e: Exception) {}

    private val pending = ArrayDeque<Any?>()
    fun w(): Any? = synchronized(pending) { pending.removeFirstOrNull() }
    fun add(post: Any?) = synchronized(pending) { pending.addLast(post) }

    companion object {
        /** Queues every item of list on holder. */
        @JvmStatic fun a(holder: S1_2?, list: List<*>?) { list?.forEach { holder?.add(it) } }
    }
}

/** Receives a bundle from the measurement service. */
interface a0_2 {
    fun h(bundle: Bundle?)
}

/** Feature switch of the consent defaults; reading it has no effect here. */
object f3_2 { @JvmStatic fun a() {} }

/** Feature switch of trigger registration; reading it has no effect here. */
object t4_2 { @JvmStatic fun a() {} }

/** The error of the event evaluator. */
class L_2(message: String?) : Exception(message)

/** An app's event-evaluation config; r() is its version, 0 when none. */
class U0_2 { fun r(): Int = 0 }

/** The lock the upload connections take. */
class W_2

/** One event of the evaluator: its name, time and parameters. */
class d_2(@JvmField val a: String, @JvmField val timestamp: Long, @JvmField val params: Map<String, Any?>)

/** The evaluator's state: the input event a, the edited event b and the created events c. */
class EvaluatorState(@JvmField var a: d_2, @JvmField var b: d_2) {
    @JvmField val c = ArrayList<d_2>()
}

/** Evaluates events; b() says whether it applied and leaves the outcome in c. */
class w_2 {
    @JvmField val c = EvaluatorState(d_2("", 0L, emptyMap()), d_2("", 0L, emptyMap()))
    fun b(event: d_2): Boolean { c.a = event; c.b = event; return false }
}

/** The measurement engine's context handle made for a core (app.tasks.BackgroundTask kind 0). */
class i2_2(@JvmField val context: Any?)

/** The measurement service binder's listener registration. */
interface MeasurementListenerBinder {
    fun registerOnMeasurementEventListener(proxy: k0_2)
}

/** The measurement SDK's client: its log tag, its registered listeners, its binder and its worker. */
open class l0_2(@JvmField val a: String, @JvmField val h: MeasurementListenerBinder?) {
    @JvmField val e: MutableList<android.util.Pair<*, *>> = ArrayList()
    private val worker = java.util.concurrent.Executors.newSingleThreadExecutor()
    fun b(task: Runnable) { worker.execute(task) }
}

/** The binder-side proxy of an event listener. */
class k0_2(@JvmField val listener: events.OnEventListener)

/** Registers a listener proxy on the measurement worker once the binder is there. */
class r0_2(@JvmField val client: l0_2, @JvmField val proxy: k0_2, @JvmField val kind: Int) : Runnable {
    override fun run() {
        client.h?.registerOnMeasurementEventListener(proxy)
    }
}
