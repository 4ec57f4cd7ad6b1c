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

    // The tag under the name the navigator's view observer compares pending operations by.
    val fragmentTag: String?
        get() = tag

    // The view's lifecycle owner, as the navigator's view observer reaches it.
    fun getViewOwner(): ViewOwner = ViewOwner(viewLifecycleOwner)

    /** A view lifecycle owner: initialize is a no-op once the view exists. */
    class ViewOwner(private val owner: androidx.lifecycle.LifecycleOwner) {
        fun initialize() {}
        val lifecycleRegistry: androidx.lifecycle.Lifecycle
            get() = owner.lifecycle
    }
}
