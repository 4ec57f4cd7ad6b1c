package app.chat.async;

import app.chat.callbacks.PagedRecyclerAdapter;

/**
 * Has no adapter of its own: the parent receives the subclass's, which it binds at once.
 */
public abstract class BaseStreamTask extends BaseSyncController {
    public static final int DEFAULT_FLAGS = 0;

    protected BaseStreamTask(PagedRecyclerAdapter adapter) {
        super(adapter);
    }
}
