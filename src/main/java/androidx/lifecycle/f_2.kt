// Stand-in for ViewPager2's FragmentStateAdapter observer (a generated name in the lifecycle package)
// that places a page's fragment once the host's state is no longer saved, as
// app.chat.ui.MediaPagerAdapter registers it on the host lifecycle.
package androidx.lifecycle

import app.chat.ui.MediaPagerAdapter

class f_2(private val adapter: MediaPagerAdapter, private val holder: f1.d_2) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (adapter.fragmentManager.isStateSaved) return
        source.lifecycle.removeObserver(this)
        if (holder.itemView.isAttachedToWindow) adapter.placeFragment(holder)
    }
}
