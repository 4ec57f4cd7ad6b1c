package pending;

import app.chat.async.PagedRequest;

/**
 * Paged request of the pending friend offers (api/friends pendings); PendingsLoader casts its
 * requests to this type.
 */
public final class PendingsRequest extends PagedRequest {
    public PendingsRequest(int i, int i2) {
        super(i, i2);
    }
}
