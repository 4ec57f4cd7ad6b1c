package app.chat.async;

/**
 * Paged request with only limit and offset; its type alone distinguishes it.
 */
public final class MessagePageRequest extends PagedRequest {
    public MessagePageRequest(int i, int i2) {
        super(i, i2);
    }

    // A pending-only or paginated friends request replaces the list (completed), as
    // FriendsLoader.createLoadRequest marks it.
    public final boolean getAsFriends() {
        return this.completed;
    }

    public final void setAsFriends(boolean asFriends) {
        this.completed = asFriends;
    }
}
