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

    // The chat loader's names: the room (0 or less for none) and whether it pages the journal.
    public final int getRoomId() {
        return this.position;
    }

    public final boolean isJournal() {
        return this.checked;
    }
}
