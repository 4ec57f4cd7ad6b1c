/*
 * Builds or refreshes the welsarix profile view. Kinds 0 to 3 only re-render the buttons on the
 * existing profile. Any other kind hides the loading view and shows the content. It then replaces
 * the profile container's children with a newly displayed UserPageView and stores that view in
 * fragment.userProfile, where PictureThumbUpdater later finds it.
 */
package app.welsarix.tasks

import android.view.View
import android.view.ViewGroup
import app.attach.AppUtils
import drawables.DrawableFactory
import app.ui.views.ViewClickListener
import com.alladex.app.cyrinex.models.user.UserPageModel
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixFragment
import ui.users.UserProfileView as UserPageView
import java.lang.ref.WeakReference

class WelsarixUserPageBinder(
    private val fragment: WelsarixFragment,
    private val user: UserPageModel,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            // The early return means none of the rebuild steps below run for these kinds.
            0, 1, 2, 3 -> {
                fragment.userProfile?.renderButtons(user)
                return
            }
        }
        val loadingView = fragment.loadingView
        if (loadingView != null) {
            loadingView.visibility = View.GONE
        }
        val contentView = fragment.contentView
        if (contentView != null) {
            contentView.visibility = View.VISIBLE
        }
        val profileContainer = fragment.profileContainer
        if (profileContainer != null) {
            // The container is cleared before the new view is added, so repeated binds do not
            // stack profile views.
            profileContainer.removeAllViews()
        }
        val ctx = AppUtils.resolveContext(fragment.hostContext())
        // The cast throws if display returns any other view type.
        val profile = user.display(ctx) as UserPageView
        val nameWidget = profile.getNameWidgetRef().get()
        val group = nameWidget as? ViewGroup
        // The page is shown read-only: disable every control inside the name widget
        if (group != null) {
            // The loop walks three levels down by hand. At the third level each ViewGroup is
            // passed whole to DrawableFactory.disableChildren, and at every level non-group views
            // are disabled directly.
            val n1 = group.childCount
            var i1 = 0
            while (i1 < n1) {
                val mid = group.getChildAt(i1)
                if (mid is ViewGroup) {
                    val n2 = mid.childCount
                    var i2 = 0
                    while (i2 < n2) {
                        val inner = mid.getChildAt(i2)
                        if (inner is ViewGroup) {
                            val n3 = inner.childCount
                            var i3 = 0
                            while (i3 < n3) {
                                val leaf = inner.getChildAt(i3)
                                if (leaf is ViewGroup) {
                                    DrawableFactory.disableChildren(leaf)
                                } else {
                                    leaf.isEnabled = false
                                }
                                i3++
                            }
                        } else {
                            inner.isEnabled = false
                        }
                        i2++
                    }
                } else {
                    mid.isEnabled = false
                }
                i1++
            }
        }
        profile.defaultDirId = -2
        // A photoId of 0 or below counts as having no avatar.
        profile.haveAvatar = user.photoId > 0
        // The weak reference keeps the profile view from holding the attach helper alive.
        profile.uploaderRef = WeakReference(fragment.attachHelper())
        val wrapped = ViewClickListener(6, profile)
        profile.avatarView.setOnClickListener(wrapped)
        fragment.profileContainer?.addView(profile)
        // The view is stored last, after it is attached, so later thumbnail updates target this
        // view.
        fragment.userProfile = profile
    }
}
