// Stand-in for the Options of the ActionBar-PullToRefresh library (generated name C9.b_2): b is
// refreshOnUp, whether the refresh starts when the finger lifts.
package C9;

public class b_2 {
    public boolean b;
}
