package app.chat.async;

import app.chat.callbacks.PagedRecyclerAdapter;

/**
 * Has no adapter of its own: the parent receives the subclass's, which it binds at once.
 */
public abstract class BaseApiTask extends BaseSyncController {
    public static final int DEFAULT_FLAGS = 0;

    protected BaseApiTask(PagedRecyclerAdapter adapter) {
        super(adapter);
    }

    /** A hidden picture or video shown again (its password removed): ItemRequests.removePassword. */
    public static void deleteItem(int type, int id, functions.NoArgAction onDone) {
        app.requests.ItemRequests.removePassword(type, id, onDone);
    }

    /** A picture or video hidden behind its password: ItemRequests.setPassword. */
    public static void restoreItem(int type, int id, functions.NoArgAction onDone) {
        app.requests.ItemRequests.setPassword(type, id, onDone);
    }
}
