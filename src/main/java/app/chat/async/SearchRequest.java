package app.chat.async;

import app.state.ContactsState;

/**
 * Query, case flag and page size; the no-argument form leaves query null.
 */
public final class SearchRequest extends ContactsState {
    public String cursor;
    public boolean finished;
    public Integer total;
    public String query;
    public boolean caseSensitive;
    public int pageSize;

    public SearchRequest(int i, String str, boolean z) {
        this.query = str;
        this.caseSensitive = z;
        this.pageSize = i;
    }

    @Override
    public final String toString() {
        // Only the query is shown; paging state is left out.
        return "q=" + this.query;
    }

    public SearchRequest() {}
}
