package app.chat.async;

/**
 * Paged request with only limit and offset; its type alone distinguishes it.
 */
public final class ContactPageRequest extends PagedRequest {
    public ContactPageRequest(int i, int i2) {
        super(i, i2);
    }
}
