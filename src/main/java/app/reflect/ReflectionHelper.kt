package app.reflect

import android.util.Log

/**
 * Calls a method by name on an object, for settings that only some platform versions have
 * (the browser's file-URL access switches): a method that is missing or fails is logged and
 * skipped.
 */
object ReflectionHelper {
    @JvmStatic
    fun callMethod(target: Any, name: String, args: Array<Any>): Any? {
        for (method in target.javaClass.methods) {
            if (method.name != name || method.parameterTypes.size != args.size) continue
            return try {
                method.invoke(target, *args)
            } catch (e: Exception) {
                Log.w("ReflectionHelper", "$name failed", e)
                null
            }
        }
        Log.w("ReflectionHelper", "no method $name on ${target.javaClass.name}")
        return null
    }
}
