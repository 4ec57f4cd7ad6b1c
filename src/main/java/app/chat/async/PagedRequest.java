package app.chat.async;

/**
 * Base for paged loads: limit is the page size, offset the start position; prepared controls
 * whether loaders reset offset.
 */
public abstract class PagedRequest {
    public boolean active;
    public boolean cancelled;
    public boolean completed;
    public int limit;
    public int offset;
    public boolean prepared;

    public PagedRequest(int i, int i2) {
        this.limit = i;
        this.offset = i2;
    }

    // A refresh's request keeps the offset it was given (prepared) instead of the loader's.
    public final boolean getForceReload() {
        return this.prepared;
    }

    public final void setForceReload(boolean forceReload) {
        this.prepared = forceReload;
    }

    // A request for the page above the loaded rows (active) under the name the chat list sets it by.
    public final boolean getLoadingTop() {
        return this.active;
    }

    public final boolean isTop() {
        return this.active;
    }

    public final void setLoadingTop(boolean loadingTop) {
        this.active = loadingTop;
    }

    public final boolean getRefresh() {
        return this.prepared;
    }

    public final void setRefresh(boolean refresh) {
        this.prepared = refresh;
    }

    // A request a swipe started is a refresh.
    public final boolean getFromSwipe() {
        return this.prepared;
    }

    public final void setFromSwipe(boolean fromSwipe) {
        this.prepared = fromSwipe;
    }

    // A first page (initial) replaces the shown list and keeps its offset: the completed flag.
    public final boolean getInitial() {
        return this.completed;
    }

    public final void setInitial(boolean initial) {
        this.completed = initial;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(20);
        sb.append("limit=");
        sb.append(this.limit);
        sb.append("; offset=");
        sb.append(this.offset);
        sb.append("; prepared=");
        sb.append(this.prepared);
        sb.append(";");
        return sb.toString();
    }
}
