package app.chat.async;

import app.state.ContactsState;

/**
 * Immutable position and checked flag for one row.
 */
public final class PositionState extends ContactsState {
    public final boolean checked;
    public final int position;

    public PositionState(int i, boolean z) {
        this.position = i;
        this.checked = z;
    }
}
