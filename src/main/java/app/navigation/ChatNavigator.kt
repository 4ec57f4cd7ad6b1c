package app.navigation

import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.NavOptions

/**
 * The screens' navigation helpers: opening a destination of the activity's nav graph with its
 * arguments, finding the screen shown now, watching a view model's value, and the text setup that
 * file names get on API 26 and above.
 */
object ChatNavigator {

    /**
     * Opens the destination (a fragment or an activity of the graph) with args. A null controller
     * (no activity, or one without a graph) opens nothing. The last two numbers are accepted for
     * the callers that pass them and change nothing.
     */
    @JvmStatic
    @JvmOverloads
    fun navigate(
        controller: NavController?,
        destinationId: Int,
        args: Bundle?,
        navOptions: NavOptions? = null,
        flags: Int = 0,
        mask: Int = 0
    ) {
        controller?.navigate(destinationId, args, navOptions)
    }

    @JvmStatic
    fun navigateWithArgs(controller: NavController?, destinationId: Int, args: Bundle?) =
        navigate(controller, destinationId, args)

    @JvmStatic
    fun navigateTo(controller: NavController?, destinationId: Int, args: Bundle?) =
        navigate(controller, destinationId, args)

    @JvmStatic
    fun open(controller: NavController?, destinationId: Int, args: Bundle?) =
        navigate(controller, destinationId, args)

    @JvmStatic
    fun call(controller: NavController?, destinationId: Int, args: Bundle?) =
        navigate(controller, destinationId, args)

    @JvmStatic
    @JvmOverloads
    fun openScreen(
        controller: NavController?,
        destinationId: Int,
        args: Bundle?,
        navOptions: NavOptions? = null,
        flags: Int = 0,
        mask: Int = 0
    ) = navigate(controller, destinationId, args, navOptions, flags, mask)

    /**
     * The screen shown now: the top fragment of the nav host (the manager's primary navigation
     * fragment), else the manager's own last fragment; null when there is none.
     */
    @JvmStatic
    fun currentFragment(fragmentManager: FragmentManager): Fragment? {
        val host = fragmentManager.primaryNavigationFragment
        if (host != null) {
            val shown = host.childFragmentManager.fragments.lastOrNull()
            if (shown != null) {
                return shown
            }
        }
        return fragmentManager.fragments.lastOrNull()
    }

    /** Watches data for as long as owner is alive. */
    @JvmStatic
    fun <T> observe(data: LiveData<T>, owner: LifecycleOwner, observer: Observer<in T>) {
        data.observe(owner, observer)
    }

    /**
     * A file name is one word that is often longer than its line: it is broken anywhere, with no
     * hyphens, and shrinks to fit where the view has a fixed size.
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun applyTextStyle(textView: TextView) {
        textView.breakStrategy = android.text.Layout.BREAK_STRATEGY_SIMPLE
        textView.hyphenationFrequency = android.text.Layout.HYPHENATION_FREQUENCY_NONE
        textView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM)
    }

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun configureTextView(textView: TextView) = applyTextStyle(textView)

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun setupTextView(textView: TextView) = applyTextStyle(textView)
}
