package app.chat.async;

/**
 * pageSize and total are not set by the constructor and start at 0.
 */
public final class SizedPageRequest extends PagedRequest {
    public int pageSize;
    public int total;

    public SizedPageRequest(int i, int i2) {
        super(i, i2);
    }
}
