/*
 * Runs one of several jobs as a Callable, chosen by taskType, and each job reads its input from
 * the untyped payload. Each constructor fixes the type and stores what that job needs. The
 * no-argument and (Int, Any?) forms leave the choice of payload to the caller. The event form
 * stores the processor as type 1, and the view form wraps the view in a weak reference as type 2.
 * call() casts payload without checks, so a payload that does not match its type makes call()
 * throw ClassCastException.
 */
package app.tasks

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Binder
import android.os.Process
import android.util.Base64
import android.view.View
import app.async.CancellableTask
import app.session.SessionState
import com.google.android.gms.internal.measurement.i2_2
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.Callable

class BackgroundTask : Callable<Any?> {

    // Selects which job call() performs.
    @JvmField
    val taskType: Int

    /**
     * Input for the selected job. Its runtime class must match taskType, because call() casts it
     * directly.
     */
    @JvmField
    var payload: Any? = null

    constructor() {
        this.taskType = 0
    }

    constructor(
        _num: Int,
        payload: Any?) {
        // Any value not in 0..3 routes call() to the CancellableTask branch, so the payload must
        // then be a CancellableTask.
        this.taskType = _num
        this.payload = payload
    }

    constructor(
        eventProcessor: EventProcessor,
        eventRecord: EventRecord,
        string: String) {
        this.taskType = 1
        this.payload = eventProcessor
    }

    constructor(_view: View) {
        this.taskType = 2
        this.payload = WeakReference(_view)
    }

    @Throws(IOException::class)
    override fun call(): Any? {

        return when (this.taskType) {
            0 -> {
                val obj = this.payload as MeasurementCore

                return i2_2(obj.engineContext)
            }

            1 -> {
                val procx = this.payload as EventProcessor
                procx.hub.ensureReady()
                val utils = procx.hub.serviceUtils
                MeasurementHub.ensureInitialized(utils)
                utils.checkInitialized()
                (utils.controller as UploadController).javaClass
                // After the readiness checks this branch always throws IllegalStateException, so
                // call() never returns a value for type 1.
                error("Unexpected call on client side")
            }

            2 -> {
                // Snapshot of the view as a low-quality JPEG, Base64 encoded.
                val ref = this.payload as WeakReference<*>
                // The weak reference lets the view be collected while the task waits. A collected
                // view, or one with width or height 0, yields the empty string instead of reaching
                // createBitmap, which rejects zero sizes.
                val view = ref.get() as View?

                if ((view == null) || ((view.width == 0) || (view.height == 0))) {
                    ""
                } else {
                    val output = ByteArrayOutputStream()

                    val bitmapView = Bitmap.createBitmap(
                        view.width,
                        view.height,
                        Bitmap.Config.RGB_565)
                    val canvas = Canvas(bitmapView)

                    view.draw(canvas)
                    // Quality 10 out of 100 keeps the output small, and RGB_565 above already
                    // drops alpha. Flag 2 is Base64.NO_WRAP, so the string has no line breaks.
                    bitmapView.compress(Bitmap.CompressFormat.JPEG, 10, output)

                    Base64.encodeToString(output.toByteArray(), 2)
                }
            }

            3 -> {
                val instance = this.payload as SessionState
                // The work runs under the SessionState lock and only while a writer is open.
                // opCount is reset only after a rebuild actually happens.
                synchronized(instance){
                    if( instance.writer != null ){
                        instance.trimToSize()
                        if( instance.needsRebuild() ){
                            instance.rebuild()
                            instance.opCount = 0
                        }
                    }
                }

                null
            }

            else -> {
                val task = this.payload as CancellableTask<Any?>

                // Marked before any work, so the started flag is already set even if compute()
                // throws.
                task.started.set(true)

                var result: Any? = null

                try {
                    // 10 is THREAD_PRIORITY_BACKGROUND, applied to the thread running this call.
                    Process.setThreadPriority(10)
                    result = task.worker.compute()
                    Binder.flushPendingCommands()
                } catch (e: Throwable) {
                    task.failed.set(true)
                    throw e
                } finally {
                    // Runs on both success and failure, and posts null when compute() threw. In
                    // that case failed has already been set before this runs.
                    task.postResult(result)
                }

                result
            }
        }
    }
}
