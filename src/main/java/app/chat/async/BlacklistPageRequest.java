package app.chat.async;

/**
 * Paged request marking a blacklist load; BlacklistLoader casts its requests to this type.
 */
public final class BlacklistPageRequest extends PagedRequest {
    public BlacklistPageRequest(int i, int i2) {
        super(i, i2);
    }
}
