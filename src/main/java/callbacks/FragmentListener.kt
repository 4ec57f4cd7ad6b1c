// Stand-in for ViewPager2's FragmentStateAdapter callback (kind 18, the only one the app builds) that
// puts a page fragment's view into its container once the view is created, as
// app.chat.ui.MediaPagerAdapter registers it on the fragment manager.
package callbacks

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.chat.ui.MediaPagerAdapter

class FragmentListener(
    private val adapter: MediaPagerAdapter,
    private val fragment: Fragment,
    private val container: FrameLayout,
    private val kind: Int,
    private val recursive: Boolean
) : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
        if (f === fragment) {
            fm.unregisterFragmentLifecycleCallbacks(this)
            MediaPagerAdapter.attachToLayout(v, container)
        }
    }
}
