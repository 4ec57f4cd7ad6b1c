// Stand-in for InstanceCreationUtils of the ActionBar-PullToRefresh library (generated name Ja.c_2):
// a is the constructor signature of view delegates (none), b the built-in delegate class for each
// view class (none here: a pulled view's own canScrollVertically decides).
package Ja;

import java.util.HashMap;
import java.util.Map;

public final class c_2 {
    public static final Class<?>[] a = new Class<?>[0];
    public static final Map<Class<?>, Class<?>> b = new HashMap<>();

    private c_2() {
    }
}
