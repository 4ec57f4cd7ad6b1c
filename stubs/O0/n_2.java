// Stand-in for RecyclerView's FastScroller (package-private in androidx.recyclerview, generated
// name O0.n_2): the fields its scroll listener (app.recycler.ScrollListener kind 0) reads and sets,
// s the list, r/q the track height/width, a the least track length, t/u whether each bar shows,
// l/k and o/n the thumb centre and length of each bar, v the state that g moves to.
package O0;

import androidx.recyclerview.widget.RecyclerView;

public class n_2 {
    public RecyclerView s;
    public int a, r, q, l, k, o, n, v;
    public boolean t, u;

    public n_2(RecyclerView list, int minTrackLength) {
        s = list;
        a = minTrackLength;
    }

    public void g(int state) {
        v = state;
        if (s != null) s.invalidate();
    }
}
