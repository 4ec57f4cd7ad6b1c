// Stand-in for the click listener that MainPageTitleView.setTitle gives its button on the branch
// that never runs (its condition tests an empty text); a tap does nothing.
package listeners

import android.view.View

class AppLog : View.OnClickListener {
    override fun onClick(v: View) {}
}
