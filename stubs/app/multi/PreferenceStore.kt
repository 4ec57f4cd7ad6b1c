// Stand-in for Play services sign-in's Storage (the saved account and sign-in options in their own
// preferences file, guarded by a lock), which app.multi.DelegatingHelper's kind 0 loads and clears.
package app.multi

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class PreferenceStore private constructor(context: Context) {
    @JvmField val lock: Lock = ReentrantLock()
    @JvmField val preferences: SharedPreferences =
        context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE)
    @JvmField var savedAccount: String? = null
    @JvmField var savedOptions: String? = null

    fun loadSavedAccount() {
        savedAccount = read("defaultGoogleSignInAccount")
    }

    fun loadSavedOptions() {
        savedOptions = read("defaultGoogleSignInOptions")
    }

    private fun read(key: String): String? {
        lock.lock()
        try {
            return preferences.getString(key, null)
        } finally {
            lock.unlock()
        }
    }

    companion object {
        private var instance: PreferenceStore? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): PreferenceStore =
            instance ?: PreferenceStore(context.applicationContext ?: context).also { instance = it }
    }
}
