package pending;

import app.state.ContactsState;

/**
 * The argument of a list loader that pages a list with no contact or query of its own (pending
 * friend offers, blacklist): only the mode the screen gives it.
 */
public final class PendingsConfig extends ContactsState {
    public final int mode;

    public PendingsConfig(int i) {
        this.mode = i;
    }
}
