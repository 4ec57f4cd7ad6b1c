package fragments

import androidx.fragment.app.Fragment

/**
 * A fragment that lives inside one of the app's activities and reaches it through
 * requireActivity(): the composers and the screens that share the activity's view models.
 */
open class HostFragment : Fragment() {

    /**
     * Checks in onCreate that the fragment is attached to its host activity, so the
     * activity-scoped view models it reads later exist; throws IllegalStateException if not.
     */
    fun prepareHost() {
        requireActivity()
    }
}
