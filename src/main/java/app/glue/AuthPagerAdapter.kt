package app.glue

import android.view.View
import android.view.ViewGroup
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.AuthenticatorActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter

// Authenticator view pager adapter
class AuthPagerAdapter(val isSingle: Boolean, val activity: AuthenticatorActivity,
                       val fragmentManager: FragmentManager) : PagerAdapter() {
    /**
     * Guards the commit in finishUpdate() against running again while a commit is in progress.
     */
    var isDetaching: Boolean = false
    /**
     * One pending transaction collects attach and detach steps. It is created on first use in destroyItem or
     * instantiateItem and dropped after finishUpdate().
     */
    var transaction: FragmentTransaction? = null
    /**
     * The page last marked primary. At most one fragment holds the true state at a time.
     */
    var currentPrimary: Fragment? = null

    // Fragment for the position, null for an unknown position
    private fun fragmentFor(position: Int): Fragment? {
        // Login fragment
        if (!isSingle) {
            // With two pages, 0 is login and 1 is register, and any other position gives null. In
            // single mode every position gives the register fragment.
            return if (position == 0) {
                activity.loginFragment
            } else if (position != 1) {
                null
            } else {
                activity.registerFragment
            }
        }

        return activity.registerFragment
    }

    // Main functions
    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        val fragment = item as Fragment
        // Create new fragment transaction
        if (transaction == null) {
            // Get the transaction
            transaction = fragmentManager.beginTransaction()
        }

        val current = transaction!!
        val manager = if (fragment.isAdded) fragment.parentFragmentManager else null
        // A fragment bound to a different manager cannot be detached through this transaction.
        if (manager != null && manager !== fragmentManager) {
            throw IllegalStateException("Cannot detach Fragment attached to a different FragmentManager. Fragment "
                    + fragment.toString() + " is already attached to a FragmentManager.")
        }

        // Detach the fragment
        current.detach(fragment)

        // If primary fragment
        if (fragment == currentPrimary) {
            // Set to null
            currentPrimary = null
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        // Has transaction
        transaction?.let {
            // A nested call while isDetaching is set skips the commit.
            if (!isDetaching) {
                try {
                    isDetaching = true
                    // Throws "This transaction is already being added to the back stack" if it is.
                    it.disallowAddToBackStack()
                    it.commitNowAllowingStateLoss()
                } finally {
                    // Reset in finally, so a failed commit does not block later ones.
                    isDetaching = false
                }
            }

            // Cleared so the next destroyItem or instantiateItem call starts a new transaction.
            transaction = null
        }
    }

    override fun getCount(): Int {
        // Must match the positions that fragmentFor and e handle.
        return if (isSingle) 1 else 2
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val title: Int = if (isSingle) {
            // Signup title
            R.string.signup
        } else if (position != 0) {
            if (position != 1) {
                // Positions past 1 get an empty title.
                return ""
            } else {
                // Register title
                R.string.register
            }
        } else {
            // Login title
            R.string.login
        }

        return SpacesChatsApp.getString2(title)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Create new fragment transaction
        if (transaction == null) {
            // Get the new created transaction
            transaction = fragmentManager.beginTransaction()
        }

        val itemId = position.toLong()
        // For container 42 at position 1 the tag is "android:switcher:42:1". The lookup below uses
        // it to find a fragment that was added earlier.
        val tag = "android:switcher:" + container.id + ":" + itemId

        // Attempt to find by the tag
        val f = fragmentManager.findFragmentByTag(tag)
        val fragment: Fragment
        // A fragment found by tag is reattached instead of being added a second time.
        if (f != null) {
            // Attach the existing fragment again
            transaction!!.attach(f)
            // Set to current
            fragment = f
        } else {
            // Instantiate the fragment
            val created = fragmentFor(position)
            // Set current position ID
            activity.currentPage = position
            // Throws if fragmentFor gives null for this position or the activity's fragment is
            // still null.
            fragment = created!!
            // Add fragment to transaction
            transaction!!.add(container.id, fragment, tag)
        }

        // Not the primary fragment
        if (fragment != currentPrimary) {
            // New or reattached pages start non-primary; setPrimaryItem later marks the shown one.
            fragment.setMenuVisibility(false)
            fragment.setUserVisibleHint(false)
        }

        return fragment
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        return (item as Fragment).view == view
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        val fragment = item as Fragment
        // Is already set
        if (fragment != currentPrimary) {
            // Reset the previous primary fragment
            if (currentPrimary != null) {
                // The old primary is reset before the new one is set, so only one fragment stays
                // in the true state.
                currentPrimary!!.setMenuVisibility(false)
                currentPrimary!!.setUserVisibleHint(false)
            }

            // Fragment is current now
            fragment.setMenuVisibility(true)
            fragment.setUserVisibleHint(true)
            currentPrimary = fragment
        }
    }

    override fun startUpdate(container: ViewGroup) {
        // Exception if not view ID container
        if (container.id == -1) {
            // -1 is View.NO_ID. The tag built in f needs a real container id.
            throw IllegalStateException("ViewPager with adapter $this requires a view id")
        }
    }
}
