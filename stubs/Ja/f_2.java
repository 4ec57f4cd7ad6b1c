// Stand-in for PullToRefreshLayout.LayoutParams of the ActionBar-PullToRefresh library (generated
// name Ja.f_2): a child's layout params, with a the class name of its view delegate.
package Ja;

import android.widget.FrameLayout;

public class f_2 extends FrameLayout.LayoutParams {
    public String a;

    public f_2(int width, int height) {
        super(width, height);
    }
}
