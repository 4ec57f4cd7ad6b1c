// Stand-in for SwipyRefreshLayoutDirection of the omadahealth SwipyRefreshLayout library, which no
// registry serves: the edges a SwipyRefreshLayout may be pulled from.
package com.omadahealth.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection {
    TOP(0),
    BOTTOM(1),
    BOTH(2);

    public final int value;

    SwipyRefreshLayoutDirection(int value) {
        this.value = value;
    }

    public static SwipyRefreshLayoutDirection getFromInt(int value) {
        for (SwipyRefreshLayoutDirection direction : values()) {
            if (direction.value == value) {
                return direction;
            }
        }
        return BOTH;
    }
}
