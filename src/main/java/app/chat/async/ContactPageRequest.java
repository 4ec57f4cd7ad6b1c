package app.chat.async;

/**
 * Paged request with only limit and offset; its type alone distinguishes it.
 */
public final class ContactPageRequest extends PagedRequest {
    // A page above the shown messages: it keeps the offset the adapter computed for it.
    public boolean loadingTop;

    public ContactPageRequest(int i, int i2) {
        super(i, i2);
    }

    public final boolean getLoadNewer() {
        return this.loadingTop;
    }
}
