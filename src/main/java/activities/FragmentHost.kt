package activities

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

/**
 * An activity that hosts the app's fragments: the base of MediaViewerActivity, so of every screen
 * of the app.
 */
abstract class FragmentHost : AppCompatActivity() {
    /** The manager of the fragments the activity hosts. */
    val childFragmentManager: FragmentManager
        get() = supportFragmentManager
}
