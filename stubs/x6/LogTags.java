// Stand-in for the AbsListView view delegate of the ActionBar-PullToRefresh library (generated name
// x6.LogTags): the paged list names it in its layout params as the delegate of its list; a list is
// ready for a pull when it cannot scroll further up.
package x6;

import android.view.View;

public class LogTags {
    public LogTags() {
    }

    public boolean isReadyForPull(View view) {
        return !view.canScrollVertically(-1);
    }
}
