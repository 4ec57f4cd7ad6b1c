// Stand-in for Glide's ActiveResources cleanup runnable, as DrmSession's kind-0 case starts it on its
// executor; this stand-in has no reference queue to drain and returns at once.
package app.core

class Task(@JvmField val kind: Int, @JvmField val target: Any?) : Runnable {
    override fun run() {}
}
