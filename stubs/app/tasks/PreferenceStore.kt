// Stand-in for the preferences owner DrmSession's kind-1 case reads and writes one value through.
package app.tasks

import android.content.SharedPreferences

interface PreferenceStore {
    fun getPreferences(): SharedPreferences
}
