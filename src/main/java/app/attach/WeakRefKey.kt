/*
 * Weak reference usable as a map key: equal to another reference while both referents are alive
 * and equal, and hashed by the referent while it lives.
 */
package app.attach

import java.lang.ref.WeakReference

class WeakRefKey(k: Any?) : WeakReference<Any?>(k) {
    override fun equals(other: Any?): Boolean {
        val aThis = get()
        return other != null && other is WeakReference<*> && aThis != null && aThis == other.get()
    }

    override fun hashCode(): Int {
        val k = get()
        return k?.hashCode() ?: super.hashCode()
    }

    override fun toString(): String {
        val k = get()
        val kStr = k?.toString() ?: "null"
        return "WER$kStr"
    }
}
