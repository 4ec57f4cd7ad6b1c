package app.chat.async;

import app.state.ContactsState;

/**
 * Immutable pair of list id and query text.
 */
public final class ListQueryRequest extends ContactsState {
    public final int listId;
    public final String query;

    public ListQueryRequest(int i, String str) {
        this.listId = i;
        this.query = str;
    }

    // The list id under the name the list tasks read.
    public final int getType() {
        return this.listId;
    }

    // The list id under the names the chat screens read it by.
    public final int getMode() {
        return this.listId;
    }

    public final int getStatus() {
        return this.listId;
    }

    @Override
    public final String toString() {
        // Example output: List=3; q=abc.
        StringBuilder sb = new StringBuilder(20);
        sb.append("List=");
        sb.append(this.listId);
        sb.append("; q=");
        sb.append(this.query);
        return sb.toString();
    }
}
