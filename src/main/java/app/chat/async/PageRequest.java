package app.chat.async;

/**
 * Paged request with only limit and offset; its type alone distinguishes it.
 */
public final class PageRequest extends PagedRequest {
    public PageRequest(int i, int i2) {
        super(i, i2);
    }
}
