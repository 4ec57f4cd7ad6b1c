// Stand-in for a library's static helpers under a generated name (Guava's Futures.getDone, as
// bundled inside Google Play services), called by TaskRunnable kind 0.
package com.bumptech.glide

import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

object d_2 {
    /** The value of a finished future, waiting through interrupts; a failure is an ExecutionException. */
    @JvmStatic fun y(future: Future<*>): Any? {
        check(future.isDone) { "Future was expected to be done: $future" }
        var interrupted = false
        try {
            while (true) {
                try {
                    return future.get()
                } catch (e: InterruptedException) {
                    interrupted = true
                }
            }
        } finally {
            if (interrupted) Thread.currentThread().interrupt()
        }
    }
}
