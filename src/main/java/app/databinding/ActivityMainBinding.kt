/*
 * Inflates activity_main and looks up each required view once, so callers hold typed references
 * instead of calling findViewById again. bind is where every view's presence is checked, and
 * inflate only inflates the layout before handing it to bind.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.base.RoundCountView
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

/**
 * View binding of res/layout/activity_main.xml (MainActivity), written by hand: the layout's root
 * and each view that MainActivity and its fragments reach through `binding`.
 */
class ActivityMainBinding private constructor(
    @JvmField val root: LinearLayout,
    @JvmField val topPanel: LinearLayout,
    @JvmField val backButton: ButtonView,
    @JvmField val toolbarLogo: AppCompatImageView,
    @JvmField val mainRefresh: SwipyRefreshLayout,
    @JvmField val fragmentContainer: FrameLayout,
    @JvmField val bottomBar: LinearLayout,
    @JvmField val menuContainer: LinearLayout,
    @JvmField val retryButton: Button,
    @JvmField val badgeCount: RoundCountView
) {
    /**
     * Returns the same view as the root field, for callers that use the getter form.
     */
    fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            // Inflated with no parent and not attached, so the caller must set it as the
            // activity's content. The cast fails if the layout's root is not a LinearLayout.
            val root = inflater.inflate(R.layout.activity_main, null, false) as LinearLayout
            return bind(root)
        }

        /** Finds the bound views in an inflated activity_main; a missing one throws, as generated bindings do. */
        @JvmStatic
        fun bind(root: View): ActivityMainBinding {
            // T is inferred from the constructor parameter each call fills, so a view of another
            // class fails with a ClassCastException when the binding is built.
            fun <T : View> find(id: Int): T = root.findViewById<T>(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
            // The first missing view throws, naming its resource, and no binding is made.
            return ActivityMainBinding(
                root as LinearLayout, find(R.id.top_panel), find(R.id.back_button), find(R.id.toolbar_logo),
                find(R.id.main_refresh), find(R.id.fragment_container), find(R.id.bottom_bar), find(R.id.menu_container),
                find(R.id.retry_button), find(R.id.badge_count)
            )
        }
    }
}
